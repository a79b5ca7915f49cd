/*
 * A tab page that fetches one category of channels from tv.php and shows them in a three-column
 * grid. The section number stored by newInstance selects the category. onCreate starts loading an
 * interstitial ad, and onCreateView builds the grid, may show that ad, and enqueues the request.
 * When the reply arrives, a MoviesAdapter is attached. Its click handler either opens a store page
 * or starts VideoActivity, and when an interstitial is loaded it shows the ad first and starts the
 * activity only after the ad closes.
 */
package com.pribenia.tvonlineindonesia.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pribenia.tvonlineindonesia.CustomItemClickListener;
import com.pribenia.tvonlineindonesia.R;
import com.pribenia.tvonlineindonesia.VideoActivity;
import com.pribenia.tvonlineindonesia.adapter.MoviesAdapter;
import com.pribenia.tvonlineindonesia.model.Movie;
import com.pribenia.tvonlineindonesia.model.MovieResponse;
import com.pribenia.tvonlineindonesia.rest.ApiClient;
import com.pribenia.tvonlineindonesia.rest.ApiInterface;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaceholderFragment extends Fragment {
    public static String Liga;
    Call<MovieResponse> call;
    Call<MovieResponse> stat;
    Call<MovieResponse> klas;
    ProgressBar loading;
    SwipeRefreshLayout swLayout;
    InterstitialAd interstitial;




    private PageViewModel pageViewModel;
    /**
     * The fragment argument representing the section number for the fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<Movie> movies;
    private MoviesAdapter adapter;
    private Intent intent;

    /**
     * The index is kept in the arguments bundle so it survives the system recreating the fragment.
     * Both onCreate and onCreateView read it back, falling back to 1.
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);

        // The ad starts loading here, before the view exists, so onCreateView or a later click can
        // find it already loaded.
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .addTestDevice(getString(R.string.addTestDevice))
                .build();
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getString(R.string.admob_intersial));
        interstitial.loadAd(adRequestInterstitial);



        pageViewModel = ViewModelProviders.of(this).get(PageViewModel.class);
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setIndex(index);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

       // The package name is sent as the id query parameter of the channel request.
       final String pkg = getActivity().getPackageName();
        View root = inflater.inflate(R.layout.child, container, false);
        swLayout =  root.findViewById(R.id.swlayout);
        swLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimary);
        // Pulling down only shows the refresh indicator for 3000 ms and then hides it; no request
        // is made again.
        swLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        swLayout.setRefreshing(false);

                    } }, 3000);
            } });
        final RecyclerView recyclerView = root.findViewById(R.id.listtv);
        loading = root.findViewById(R.id.loading);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext() , 3));
        final ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);


        int index = 1;

        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);



        }
        final int finalIndex = index;
        pageViewModel.setIndex(finalIndex);

        // The ad is shown here only if the load begun in onCreate has already completed; otherwise
        // the view opens without one. On close, a fresh request is loaded so that the next show
        // has an ad ready.
        if(interstitial.isLoaded()){
            interstitial.show();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    AdRequest adRequestInterstitial = new AdRequest.Builder()
                            .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                            .build();
                    interstitial.loadAd(adRequestInterstitial);
                }
            });
        }


        // Index 1, 2 and 3 pick the categories lokal, olahraga and religi. Any other value, such
        // as 0 or 4, falls to entertainment.
        if (finalIndex ==1 ) {
            call = apiInterface.getChannel(pkg,"lokal");
        }
        else if (finalIndex ==2) {
            call = apiInterface.getChannel(pkg,"olahraga");
        }
        else if (finalIndex ==3) {
            call = apiInterface.getChannel(pkg,"religi");
        }
        else {
            call = apiInterface.getChannel(pkg,"entertainment");
        }
        call.enqueue(new Callback<MovieResponse>() {
            @Override
            public void onResponse(Call<MovieResponse>call, final Response<MovieResponse> response) {
                // The spinner is hidden only on a successful response; on failure it stays visible.
                if (getActivity() == null) {
                    // The fragment is no longer attached when the reply arrives, so there is no
                    // context for building the adapter or starting activities.
                    return;
                }
                // A reply without a body, such as an HTTP 404, goes to onFailure with the message
                // HTTP 404, which logs it and shows the toast.
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                loading.setVisibility(View.INVISIBLE);

                // The results are copied into a new list that this fragment owns and hands to the
                // adapter.
                movies = new ArrayList<>(response.body().getResults());

                adapter = new MoviesAdapter(movies, R.layout.list_item_movie, getActivity().getApplicationContext(), new CustomItemClickListener() {
                    @Override
                    public void onItemClick(final Movie item, final int position) {
                        // An item whose getM3 text is apk opens a store details page for the
                        // package named by getM2 instead of starting VideoActivity.
                        if (item.getM3().toString() .equals("apk")){
                            Intent viewIntent =
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + item.getM2().toString()));
                            startActivity(viewIntent);
                        } else {
                            // The three item values are passed under the extra keys channel, link
                            // and tipe.
                            final Intent intent = new Intent(getActivity(), VideoActivity.class);
                            String LinkChannel = item.getM1().toString();
                            String linkAsli = item.getM2().toString();
                            String tipe = item.getM3().toString();
                            intent.putExtra("channel", LinkChannel);
                            intent.putExtra("link", linkAsli);
                            intent.putExtra("tipe", tipe);


                            // When an ad is ready, VideoActivity starts only from the close
                            // callback, after a replacement ad has been requested. The listener is
                            // set again on each click so that it starts this click's intent.
                            // Without a loaded ad, the activity starts at once.
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                                interstitial.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClosed() {

                                        AdRequest adRequestInterstitial = new AdRequest.Builder()
                                                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                                                .build();
                                        interstitial.loadAd(adRequestInterstitial);


                                        startActivity(intent);


                                    }
                                });
                            } else {
                                startActivity(intent);
                            }


                        }

                    }
                });

                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<MovieResponse> call, Throwable t) {
                // The toast needs an attached activity, while the log line is written in either
                // case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Koneksi internet anda bermasalah" , Toast.LENGTH_SHORT).show();
                }
                Log.e("ContentValues", t.toString());
            }
        });


        return root;
    }
}
