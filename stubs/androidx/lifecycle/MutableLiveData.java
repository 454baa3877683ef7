// Stand-in for androidx.lifecycle.MutableLiveData: holds a value (no observers).
package androidx.lifecycle;

public class MutableLiveData<T> {

    private T value;

    public MutableLiveData() {
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        // Any thread may set it, unlike the library, which throws off the main thread.
        this.value = value;
    }
}
