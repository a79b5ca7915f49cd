/*
 * Holds a tab index in LiveData; setIndex uses setValue, so it must be called on the main thread.
 */
package com.pribenia.tvonlineindonesia.ui.main;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PageViewModel extends ViewModel {
    private MutableLiveData<Integer> mIndex = new MutableLiveData<>();

    public void setIndex(int index) {
        mIndex.setValue(index);
    }
}
