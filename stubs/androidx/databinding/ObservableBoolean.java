// Stand-in for the data-binding runtime's ObservableBoolean (androidx.databinding:databinding-runtime, not served):
// the called members only.
package androidx.databinding;

/** A boolean holder that notifies its callbacks (property id 0) when set to a different value. */
public class ObservableBoolean extends BaseObservable {
    private boolean value;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
