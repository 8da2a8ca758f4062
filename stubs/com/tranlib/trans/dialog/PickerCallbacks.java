// Stand-in for the translate-UI library's PickerCallbacks (com.tranlib.trans.dialog): what a
// ListPickerDialog tells its caller.
package com.tranlib.trans.dialog;

public interface PickerCallbacks {
    interface PickerListener<T> {
        void onItemPicked(int position, T data);
    }
}
