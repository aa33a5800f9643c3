/*
 * Binds each Scenario to a row with a label, a type text, a play button and an enable toggle. The
 * type index from ApiUtils selects a localized label from SCENARIO_TYPE_LABELS. The two listeners
 * from setUpAltButtons are shared by all rows and find their scenario through the view tags.
 */
package com.galtalor.homecontrol.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galtalor.homecontrol.R;
import com.galtalor.homecontrol.api.ApiUtils;
import com.galtalor.homecontrol.api.bean.Scenario;

/**
 * Scenarios with their type, a play button and an enable toggle. Both buttons carry the Scenario
 * as the tag.
 */
public class ScenarioAdapter extends ArrayAdapter<Scenario> {

    /**
     * In the order of Constants.Values.SCENARIO_LABELS.
     */
    private static final int[] SCENARIO_TYPE_LABELS = {R.string.adapter_scenario_on_demand,
            R.string.adapter_scenario_scheduled, R.string.adapter_scenario_on_event, R.string.adapter_scenario_simulation};

    private View.OnClickListener mPlayListener;
    private View.OnClickListener mToggleListener;

    public ScenarioAdapter(Context context) {
        super(context, R.layout.row_scenario);
    }

    public void setUpAltButtons(View.OnClickListener playListener, View.OnClickListener toggleListener) {
        mPlayListener = playListener;
        mToggleListener = toggleListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_scenario, parent, false);
        }
        Scenario scenario = getItem(position);
        ((TextView) convertView.findViewById(R.id.row_label)).setText(scenario.getLabel());
        // An unknown type shows as the API sent it.
        int idx = ApiUtils.getScenarioTypeIdxFromValue(scenario);
        TextView type = (TextView) convertView.findViewById(R.id.row_state);
        // An idx from 0 to 3 picks the matching entry, so 1 shows the scheduled label. A value of
        // 4 or more is past the array's end and throws.
        if (idx > -1) {
            type.setText(SCENARIO_TYPE_LABELS[idx]);
        } else {
            type.setText(scenario.getTypeLabel());
        }
        View play = convertView.findViewById(R.id.scenario_play_button);
        play.setTag(scenario);
        play.setOnClickListener(mPlayListener);
        ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.scenario_toggle_button);
        toggle.setTag(scenario);
        // setChecked only sets the state for this bind, and because the listener is a click
        // listener, rebinding a recycled row doesn't fire it. On a tap, the button flips its own
        // checked state before the listener runs.
        toggle.setChecked(scenario.isEnabled());
        toggle.setOnClickListener(mToggleListener);
        return convertView;
    }
}
