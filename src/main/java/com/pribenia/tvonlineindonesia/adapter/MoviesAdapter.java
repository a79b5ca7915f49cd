/*
 * Shows a list of Movie items in a RecyclerView, one row per item, with text from getM1 and an
 * image that Picasso loads from getM3. Every bind, count and click reads filteredUserList. That
 * list starts as the one given to the constructor and is replaced by setFilter, so a filter
 * changes both what is shown and what clicks report, while userList is left alone.
 */
package com.pribenia.tvonlineindonesia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pribenia.tvonlineindonesia.CustomItemClickListener;
import com.pribenia.tvonlineindonesia.R;
import com.pribenia.tvonlineindonesia.model.Movie;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public  class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.MyViewHolder> {
    private Context context;
    private CustomItemClickListener customItemClickListener;

    private ArrayList<Movie> userList;
    private ArrayList<Movie> filteredUserList;
    private int rowLayout;

    public class  MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView logo;


        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.judul);
            logo = view.findViewById(R.id.gambar);
        }
    }

    public MoviesAdapter(ArrayList<Movie> userList ,int rowLayout, Context context, CustomItemClickListener customItemClickListener) {

        this.context = context;
        this.userList = userList;
        // Both fields start as the same list object, so until setFilter runs, changes the caller
        // makes to that list appear after the next notify.
        this.filteredUserList = userList;
        this.customItemClickListener = customItemClickListener;
        this.rowLayout = rowLayout;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_movie, parent, false);
        final MyViewHolder myViewHolder = new MyViewHolder(view);
        // One listener is set for each created view. The position is read when the click happens,
        // so a recycled holder reports the item it currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  customItemClickListener.onItemClick( filteredUserList.get(myViewHolder.getAdapterPosition()), myViewHolder.getAdapterPosition());
            }
        });

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.title.setText(  filteredUserList.get(position).getM1() );
        // The launcher icon is shown while the image loads, and it stays if loading fails.
        Picasso.with(context).load( filteredUserList.get(position).getM3() )
                .placeholder(R.mipmap.ic_launcher_foreground)
                .error(R.mipmap.ic_launcher_foreground)
                .into(holder.logo);

    }

    @Override
    public int getItemCount() {
        // The count comes from the filtered list, so after setFilter with an empty list no rows
        // are shown.
        return  filteredUserList.size();
    }

    /**
     * The items are copied into a new list, so later changes to movies are not shown.
     * userList stays as it was.
     */
    public void setFilter(ArrayList<Movie> movies) {
        filteredUserList = new ArrayList<>();
        filteredUserList.addAll(movies);
        notifyDataSetChanged();
    }
}
