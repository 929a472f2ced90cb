/*
 * Shows scanned Bluetooth devices as rows of display name and address. The name is cut at the
 * first NUL and replaced by a stored alias for that address when one exists. In edit mode every
 * row shows a delete icon; in normal mode only the row at selectedPosition shows the select and
 * rename buttons. setEditMode clears the selection and refreshes, whereas setSelectedPosition only
 * stores the index. The two click listeners are shared by all rows rather than made per position.
 */
package app.adapter;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;

import com.elvenia.controller.R;
import com.elvenia.controller.bluetooth.SharedPreferencesUtil;
import com.elvenia.controller.data.BleDeviceInfo;
import com.elvenia.controller.view.DivideView;

import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends BaseAdapter {
    public static final String TAG = DividedSelectAdapter.class.getSimpleName();

    public Context context;
    public boolean editMode;
    /**
     * -1 means no row is selected; setEditMode resets to this value.
     */
    public int selectedPosition = -1;
    /**
     * Each entry must be a BleDeviceInfo, since getView casts it to read the device and its name.
     */
    public List devices;
    public View.OnClickListener onEditClickListener;
    public View.OnClickListener onDeleteClickListener;

    public DeviceListAdapter(Context context, List items, boolean editMode) {
        super();
        this.context = context;
        devices = items;
        this.editMode = editMode;
    }

    public void setEditClickListener(View.OnClickListener listener) {
        onEditClickListener = listener;
    }

    public void setEditMode(boolean isEditMode) {
        editMode = isEditMode;
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        onDeleteClickListener = listener;
    }

    public void setSelectedPosition(int position) {
        // Does not refresh; the new selection shows only after the list is redrawn, for example
        // through notifyDataSetChanged.
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_device, parent, false);
            holder = new DeviceViewHolder();
            holder.divider = (DivideView) convertView.findViewById(R.id.divideView);
            holder.nameView = (TextView) convertView.findViewById(R.id.title);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.deleteIcon);
            holder.addressView = (TextView) convertView.findViewById(R.id.col_address);
            holder.renameButton = (TextView) convertView.findViewById(R.id.rename_button);
            holder.selectButton = (TextView) convertView.findViewById(R.id.select_button);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        if (position == (devices.size() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // On Android 12 and later the row is returned early unless BLUETOOTH_CONNECT is granted.
        // Only its divider is updated then, so its text stays as inflated or as left by a recycled
        // row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                return convertView;
            }
        }
        BluetoothDevice device = ((BleDeviceInfo) devices.get(position)).device;
        String rawName = ((BleDeviceInfo) devices.get(position)).deviceName;
        String name = rawName;
        // names may carry trailing data after a NUL character
        if(rawName != null) {
            int endIdx = rawName.indexOf("\0");
            if(endIdx > -1){
                name = rawName.substring(0, endIdx);
            }
        }
        String address = device.getAddress();
        // Aliases live in a map from device address to name stored under "blue_alias"; any
        // non-null alias replaces the advertised name.
        Map map = SharedPreferencesUtil.getInstance().getMap("blue_alias");
        String alias = (String) map.get(address);

        if (alias != null) {
            name = alias;
        }

        holder.nameView.setText(name);
        holder.addressView.setText(address);
        // In edit mode every row shows the delete icon, and the select and rename buttons are
        // hidden whatever selectedPosition holds.
        if (editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setImageResource(R.drawable.delete_false);
            // The same listener object goes on every row's icon; it receives the tapped view, not
            // a position.
            if (onDeleteClickListener != null) {
                holder.deleteIcon.setOnClickListener(onDeleteClickListener);
            }
            holder.selectButton.setVisibility(View.GONE);
            holder.renameButton.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
            // Outside edit mode only the selected row shows the select and rename buttons, and the
            // select button gets the shared edit listener.
            if (selectedPosition == position) {
                holder.selectButton.setVisibility(View.VISIBLE);
                if (onEditClickListener != null) {
                    holder.selectButton.setOnClickListener(onEditClickListener);
                }
                holder.renameButton.setVisibility(View.VISIBLE);
            } else {
                holder.selectButton.setVisibility(View.GONE);
                holder.renameButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public static class DeviceViewHolder {
        public DivideView divider;
        public TextView nameView;
        public TextView addressView;
        public TextView selectButton;
        public TextView renameButton;
        public ImageView deleteIcon;
    }
}
