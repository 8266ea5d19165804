// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview, not served here): two linked
// wheels, the second showing the list that belongs to the first wheel's item.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private final NumberPicker wheel2;
    private List<? extends T> options1Items;
    private List<? extends List<? extends T>> options2Items;
    /** The first wheel's position the second wheel was filled for. */
    private int secondFilledFor = -1;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = addWheel();
        wheel2 = addWheel();
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> fillSecondWheel());
    }

    /**
     * The first column's items, and for each of them the second column's items (null: one column). The library
     * declares List<T> and List<List<T>>; wildcards here let the app pass its ArrayList<JsonBean> and
     * ArrayList<MutableList<String>> to an OptionsPickerView<Any>, which Kotlin refuses for the invariant types.
     */
    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        setWheelTexts(wheel1, texts(options1Items));
        wheel2.setVisibility(options2Items == null ? View.GONE : View.VISIBLE);
        fillSecondWheel();
    }

    private void fillSecondWheel() {
        if (options2Items == null) {
            return;
        }
        int first = wheel1.getValue();
        secondFilledFor = first;
        setWheelTexts(wheel2, texts(first < options2Items.size() ? options2Items.get(first) : null));
    }

    @Override
    protected void returnData() {
        if (mPickerOptions.optionsSelectListener == null) {
            return;
        }
        // A wheel set from code (setValue) does not call its listener: bring the second wheel up to date.
        if (options2Items != null && wheel1.getValue() != secondFilledFor) {
            fillSecondWheel();
        }
        int options1 = options1Items == null || options1Items.isEmpty() ? 0 : wheel1.getValue();
        int options2 = options2Items == null ? 0 : wheel2.getValue();
        mPickerOptions.optionsSelectListener.onOptionsSelect(options1, options2, 0, null);
    }

    private String[] texts(List<? extends T> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
        }
        return texts;
    }
}
