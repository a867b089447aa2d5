/*
 * Lays out two RadioGroups inflated from table_radio_group and makes them act as one group:
 * checking a button in either group clears the other group.
 */
package com.pridalor.anypdf.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.pridalor.anypdf.R;

public class TableRadioG extends LinearLayout {

    RadioGroup firstGroup;
    RadioGroup secondGroup;

    public TableRadioG(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's views to this LinearLayout; the
        // listener fields are already set here because field initializers run before the
        // constructor body calls initViews.
        View view = View.inflate(getContext(), R.layout.table_radio_group, this);

        firstGroup = (RadioGroup) view.findViewById(R.id.radioG1);
        secondGroup = (RadioGroup) view.findViewById(R.id.radioG2);

        secondGroup.clearCheck();

        firstGroup.setOnCheckedChangeListener(firstListener);
        secondGroup.setOnCheckedChangeListener(secondListener);
    }

    private RadioGroup.OnCheckedChangeListener firstListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                // The listener is detached while clearing so the clear's change event does not run
                // the other group's handler, then it is reattached.
                secondGroup.setOnCheckedChangeListener(null);
                secondGroup.clearCheck();
                secondGroup.setOnCheckedChangeListener(secondListener);
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener secondListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != -1) {
                firstGroup.setOnCheckedChangeListener(null);
                firstGroup.clearCheck();
                firstGroup.setOnCheckedChangeListener(firstListener);
            }
        }
    };

    public int getCheckedButton() {
        int checkedId1 = firstGroup.getCheckedRadioButtonId();
        int checkedId2 = secondGroup.getCheckedRadioButtonId();
        // Returns the first group's checked id if it has one, else the second's, which is -1 when
        // nothing is checked.
        return checkedId1 == -1 ? checkedId2 : checkedId1;
    }
}
