/*
 * Backs a device-picker list that shows bonded devices under one title and scanned devices under a
 * second title, with an empty placeholder row while no scanned device is known. addBondedDevices
 * fills the bonded list, update merges scan results into both lists, and clearDevices drops only
 * scanned devices; each calls notifyDataSetChanged. getCount, getItem and getItemViewType share
 * one mapping of list positions onto this layout. getView then draws titles, the placeholder, or
 * device rows with a signal-strength image.
 */
package com.dalvonor.healthy.dfu.scanner;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvonor.healthy.R;
import com.dalvonor.healthy.blebluetooth.MyBluetoothDevice;
import com.dalvonor.healthy.db.BluetoothDevicesDao;
import com.dalvonor.healthy.dfu.utility.SortBluetoothComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DeviceListAdapter extends BaseAdapter {
	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;
	/**
	 * Bonded devices are added only by addBondedDevices and are not removed by clearDevices.
	 */
	private final ArrayList<ExtendedBluetoothDevice> mListBondedValues = new ArrayList<>();
	private final ArrayList<ExtendedBluetoothDevice> mListValues = new ArrayList<>();
	private final Context mContext;

	public DeviceListAdapter(final Context context) {
		this.mContext = context;
	}

	public void addBondedDevices(final Set<BluetoothDevice> devices) {
		final ArrayList<ExtendedBluetoothDevice> list = mListBondedValues;
		for (final BluetoothDevice device : devices)
			list.add(new ExtendedBluetoothDevice(device));
		notifyDataSetChanged();
	}

	public void update(final List<ScanResult> results) {
		for (final ScanResult result : results) {
			final ExtendedBluetoothDevice device = findDevice(result);
			if (device == null) {
				// A newly seen device is listed only when the system reports a name for it;
				// devices without one are skipped.
				if(result.getDevice().getName() != null) {
                    mListValues.add(new ExtendedBluetoothDevice(result));
                }
			} else {
				// Known devices, bonded or scanned, get their name and RSSI refreshed from the
				// latest result; a result without a scan record sets the name to null.
				device.name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
				device.rssi = result.getRssi();
			}
		}
		Collections.sort(mListValues, new SortBluetoothComparator());
		notifyDataSetChanged();
	}

    private ExtendedBluetoothDevice findDevice(final ScanResult result) {
        for (final ExtendedBluetoothDevice device : mListBondedValues) {
            if (device.matches(result))
                return device;
        }
        for (final ExtendedBluetoothDevice device : mListValues) {
            if (device.matches(result))
                return device;
        }
        return null;
    }

	public void clearDevices() {
		mListValues.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Worked example: 2 bonded and 0 scanned give 3 + 2 = 5 rows, namely the bonded title, two
		// devices, the not-bonded title and the empty placeholder. With no bonded devices only the
		// second section is counted.
		final int bondedCount = mListBondedValues.size() + 1; // 1 for the title
        final int notBondedCount = mListValues.isEmpty() ? 2 : mListValues.size() + 1;
		return bondedCount == 1 ? notBondedCount :  bondedCount + notBondedCount; // if nothing bonded, don't add it to the count
	}

	@Override
	public Object getItem(int position) {
		int pos = position - 1;
		final int bondedCount = mListBondedValues.size();
		final boolean hideBonded = bondedCount == 0; // no bonded title if there are no bonded devices

		// Bonded devices have the title on the first position
		if (hideBonded) {
			// Without bonded devices, position 0 is the not-bonded title and position n maps to
			// scanned device n-1.
			if (position == 0)
				return R.string.scanner_subtitle_not_bonded;
			return mListValues.get(pos);
		} else {
			if (position == 0)
				return R.string.scanner_subtitle_bonded;
			else if (position <= bondedCount)
				return mListBondedValues.get(pos);
			else if (position == bondedCount + 1)
				return R.string.scanner_subtitle_not_bonded;
			// With 2 bonded devices, position 5 arrives here with pos 4; subtracting 3 returns
			// scanned device 1.
			pos -= bondedCount + 1;
		}
		return mListValues.get(pos);
	}

	@Override
	public boolean isEnabled(int position) {
		// Titles and the placeholder cannot be clicked; because areAllItemsEnabled returns false,
		// the list asks this for each row.
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 3; // Title, device item, empty placeholder
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return TYPE_TITLE;
		// The second title sits just after the last bonded device and exists only when there are
		// bonded devices.
		if (!mListBondedValues.isEmpty() && position == mListBondedValues.size() + 1)
			return TYPE_TITLE;
		// The last row is the placeholder only while no scanned device is known, matching the
		// extra row getCount adds.
		if (position == getCount() - 1 && mListValues.isEmpty())
		    return TYPE_EMPTY;
		return TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = convertView;

		// The list passes back a convertView only of the same view type, so a reused view already
		// has the layout this case expects.
		switch (getItemViewType(position)) {
		case TYPE_TITLE:
            if (convertView == null) {
                // Titles use the placeholder's layout and cast it to TextView to set the section
                // text.
                view = inflater.inflate(R.layout.device_list_empty, parent, false);
            }
			final int titleStringId = (int) getItem(position);
			final TextView titleView = (TextView) view;
			titleView.setText(titleStringId);
			break;
        case TYPE_EMPTY:
            if (convertView == null) {
                view = inflater.inflate(R.layout.device_list_empty, parent, false);
            }
            break;
		case TYPE_ITEM:
			if (view == null) {
				view = inflater.inflate(R.layout.device_list_row, parent, false);
				final ViewHolder holder = new ViewHolder();
				holder.name = view.findViewById(R.id.name);
				holder.address = view.findViewById(R.id.address);
                holder.rssi = view.findViewById(R.id.rssi);
				view.setTag(holder);
			}

			final ExtendedBluetoothDevice item = (ExtendedBluetoothDevice) getItem(position);
			final ViewHolder holder = (ViewHolder) view.getTag();
			final String itemName = item.name;
			holder.address.setText(item.device.getAddress());
			holder.name.setText(itemName != null ? itemName : mContext.getString(R.string.not_available));
            // A name saved in BluetoothDevicesDao for this MAC address replaces the advertised or
            // system name.
            MyBluetoothDevice myBluetoothDevice = BluetoothDevicesDao.findDeviceByDeviceMac(mContext,item.device.getAddress());
            if (myBluetoothDevice != null){
                holder.name.setText(myBluetoothDevice.getDeviceName());
            }
			// A bonded device not yet seen in a scan still holds NO_RSSI, so its signal image is
			// hidden.
			if (item.isBonded && item.rssi == ExtendedBluetoothDevice.NO_RSSI) {
                holder.rssi.setVisibility(View.GONE);
            } else {
                final float a = 127.0f; // we assume that the RSSI value is in range -127 to +20
                final float b = 20.0f;
                // Maps -127..+20 dBm onto 0..100; for example an RSSI of -60 gives 67 * 100 / 147
                // ≈ 45.6, set as image level 45.
                final float rssiPercent = (item.rssi + a) * 100.0f / (a + b);

                holder.rssi.setImageLevel((int) rssiPercent);
                holder.rssi.setVisibility(View.VISIBLE);
            }
			break;
		}

		return view;
	}

	/**
	 * Holds the row's views in the view tag, so findViewById runs once per inflated row.
	 */
	private class ViewHolder {
		private TextView name;
		private TextView address;
		private ImageView rssi;
	}
}
