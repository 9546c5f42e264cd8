package app.module.core.ui.base;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.module.core.data.DataManager;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

/** A view model whose backend calls post their state to LiveData, and end with it. */
public abstract class BaseViewModel extends ViewModel {
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /** Runs the call off the main thread and posts loading, then its data or its error, to the state. */
    @SuppressWarnings("unchecked")
    protected <T> void run(Single<? extends T> request, MutableLiveData<Resource<T>> state) {
        state.setValue(Resource.Companion.loading());
        disposables.add(DataManager.Companion.onMain((Single<T>) request).subscribe(
                data -> state.setValue(Resource.Companion.success(data)),
                error -> state.setValue(Resource.Companion.error(error))));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
