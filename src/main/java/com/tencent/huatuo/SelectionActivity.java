/*
 * Shows the task list as multiple-choice rows backed by the static sDetectSelections, which must
 * be set before this screen starts; if it is null, the screen finishes at once. Each row's check
 * starts from mIsSelected, and every tap writes the new state straight back into the same entry
 * object, so the intent carries no data back.
 */
package com.tencent.huatuo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user check the tasks to run. The flags are written straight into the shared
 * selections, which MainActivity reads back in onActivityResult.
 */
public class SelectionActivity extends BaseActivity {

	/**
	 * Static hand-off list whose entries are changed in place rather than copied or returned.
	 */
	public static List<MainActivity.DetectInfoSelection> sDetectSelections;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection);
		setSupportActionBar(true);

		// Read once into a local, so the click listener keeps using this list even if the static
		// field is reassigned later.
		final List<MainActivity.DetectInfoSelection> selections = sDetectSelections;
		if (selections == null) {
			finish();
			return;
		}
		List<String> names = new ArrayList<>();
		for (MainActivity.DetectInfoSelection selection : selections) {
			names.add(selection.mDetectInfo.getTaskReadableName());
		}

		ListView list = (ListView) findViewById(R.id.selectionList);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
		// Row i matches selections.get(i) because names were built from the list in the same
		// order.
		for (int i = 0; i < selections.size(); i++) {
			list.setItemChecked(i, selections.get(i).mIsSelected);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView toggles the row's checked state before calling this listener, so
				// isItemChecked already gives the new state.
				selections.get(position).mIsSelected = ((ListView) parent).isItemChecked(position);
			}
		});
		// Set before any tap, so leaving with back also reports RESULT_OK; the choices are already
		// in the shared entries.
		setResult(RESULT_OK);
	}
}
