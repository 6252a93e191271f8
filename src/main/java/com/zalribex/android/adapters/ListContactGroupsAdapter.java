/*
 * List adapter over contact groups, where each row shows the group name, its item count and a
 * checkbox. Checked state lives in checkedContactGroups. The check overloads toggle it, and it is
 * tested with List.contains, so it follows ContactGroup equality. Groups whose circle id is
 * ALWAYS_CHECKED always show as checked and are never toggled. refresh replaces the groups but
 * keeps the checked list.
 */
package com.zalribex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalribex.android.R;
import com.zalribex.android.journal.model.ContactGroup;

import java.util.ArrayList;
import java.util.List;

public class ListContactGroupsAdapter extends BaseAdapter {

	public static final int ALL_CIRCLES = -1;
	public static final int ALWAYS_CHECKED = -2;
	private Context context;
	private List<ContactGroup> contactGroups;
	private List<ContactGroup> checkedContactGroups;

	public static class ViewHolder {
		public TextView textViewName;
		public CheckBox cb;
	}

	public ListContactGroupsAdapter(Context context,
			List<ContactGroup> contactGroups) {
		this.context = context;
		this.contactGroups = contactGroups;
		this.checkedContactGroups = new ArrayList<ContactGroup>();
	}

	public ListContactGroupsAdapter(Context context,
			ContactGroup contactGroup) {
		this.context = context;
		this.contactGroups = new ArrayList<ContactGroup>();
		contactGroups.add(contactGroup);
		this.checkedContactGroups = new ArrayList<ContactGroup>();
	}

	@Override
	public int getCount() {
		return contactGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return contactGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_contact_group, null);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.textViewContactGroupName);

			holder.cb = (CheckBox) convertView
					.findViewById(R.id.checkBoxContactGroup);
			// The checkbox neither takes focus nor handles clicks, so taps go to the row itself,
			// and its state is set only in getView.
			holder.cb.setFocusable(false);
			holder.cb.setClickable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactGroup cg = contactGroups.get(position);
		// Shows the name followed by the item count, for example "Family (4)"; when the items are
		// null the count is left out.
		holder.textViewName
				.setText(cg.getName()
						+ (cg.getContactGroupItems() == null ? "" : (" ("
								+ cg.getContactGroupItems().size() + ")")));
		// ALWAYS_CHECKED groups show a tick even though check never adds them to the list.
		holder.cb.setChecked(cg.getCircleId() == ALWAYS_CHECKED
				|| this.checkedContactGroups.contains(cg));
		return convertView;
	}

	public void check(ContactGroup cg) {
		// ALWAYS_CHECKED groups are never added or removed, but the list still redraws.
		if (cg.getCircleId() != ALWAYS_CHECKED) {
			if (!checkedContactGroups.contains(cg)) {
				checkedContactGroups.add(cg);
			} else {
				checkedContactGroups.remove(cg);
			}
		}
		notifyDataSetChanged();
	}

	public void check(ContactGroup cg, boolean check) {
		if (cg.getCircleId() != ALWAYS_CHECKED) {
			// Toggles only when the current state differs from the requested one, so repeating a
			// call with the same flag changes nothing.
			if ((!checkedContactGroups.contains(cg)) && check) {
				check(cg);
			} else if ((checkedContactGroups.contains(cg)) && !check) {
				check(cg);
			}
		}
		notifyDataSetChanged();
	}

	public void check(int position) {
		check(contactGroups.get(position));
	}

	public void check(int position, boolean check) {
		check(contactGroups.get(position), check);
	}

	/**
	 * Reads only the checked list, so an ALWAYS_CHECKED group returns false here although its box
	 * shows checked.
	 */
	public boolean isChecked(ContactGroup cg) {
		return checkedContactGroups.contains(cg);
	}

	public boolean isChecked(int position) {
		return checkedContactGroups.contains(contactGroups.get(position));
	}

	public void refresh(List<ContactGroup> contactGroups) {
		this.contactGroups = contactGroups;
		notifyDataSetChanged();
	}
}
