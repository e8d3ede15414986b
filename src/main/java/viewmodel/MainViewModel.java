package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The tunnel state shared by MainActivity and the home page: 0 not connected, 1 connecting,
 * 2 connected.
 */
public final class MainViewModel extends ViewModel {
    public final MutableLiveData<Integer> connectionStatus = new MutableLiveData<>(0);

    public final void setState(int state) {
        connectionStatus.setValue(state);
    }
}
