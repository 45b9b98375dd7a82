// Stand-in for the data-binding runtime's ObservableInt (androidx.databinding:databinding-runtime, not served):
// the called members only.
package androidx.databinding;

/** An int holder that notifies its callbacks (property id 0) when set to a different value. */
public class ObservableInt extends BaseObservable {
    private int value;

    public ObservableInt() {
    }

    public ObservableInt(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public void set(int value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
