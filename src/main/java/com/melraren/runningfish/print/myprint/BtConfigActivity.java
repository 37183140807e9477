package com.melraren.runningfish.print.myprint;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melraren.runningfish.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择打印机：列出已配对的蓝牙设备，点击返回设备地址和名称
 */
public class BtConfigActivity extends Activity {
	private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bt_config);
		setTitle("选择打印机");

		List<String> names = new ArrayList<String>();
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			devices.add(device);
			names.add(device.getName() + "\n" + device.getAddress());
		}
		ListView lv_devices = (ListView) findViewById(R.id.lv_bt_devices);
		lv_devices.setEmptyView(findViewById(R.id.tv_bt_empty));
		lv_devices.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = devices.get(position);
				Intent intent = new Intent();
				intent.putExtra("Bluetooth Device Adrress", device.getAddress());
				intent.putExtra("Bluetooth Device Name", device.getName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
