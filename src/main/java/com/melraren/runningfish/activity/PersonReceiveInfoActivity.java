package com.melraren.runningfish.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.melraren.runningfish.R;
import com.melraren.runningfish.bean.Province;
import com.melraren.runningfish.bean.Provinces;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 寄件人、收件人信息录入，省市区为级联选择
 */
public class PersonReceiveInfoActivity extends BaseActivity {

	private EditText et_send_phone, et_send_name, et_send_address;
	private EditText et_receive_phone, et_receive_name, et_receive_address;
	private EditText et_recive_express_id;
	private Spinner sp_send_province, sp_send_city, sp_send_area;
	private Spinner sp_receive_province, sp_receive_city, sp_receive_area;

	// 省、市、区县名称，下标与 provinces 列表一致
	private String[] province = new String[0];
	private String[][] city;
	private String[][][] county;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_receive_info);
		initTitle("寄收件人信息");
		findView();
		initProvince();

		Bundle info = getIntent().getBundleExtra("Info");
		if (info == null) {
			info = new Bundle();
		}
		et_send_phone.setText(info.getString("SendPhone"));
		et_send_name.setText(info.getString("SendName"));
		et_send_address.setText(info.getString("SendAddress"));
		et_receive_phone.setText(info.getString("ReceivePhone"));
		et_receive_name.setText(info.getString("ReceiveName"));
		et_receive_address.setText(info.getString("ReceiveAddress"));
		// 首次传入为 int，再次进入时为本界面返回的 String
		Object expressId = info.get("ReciveExpressId");
		if (expressId != null && !"0".equals(expressId.toString())) {
			et_recive_express_id.setText(expressId.toString());
		}
		setSpinner(sp_send_province, sp_send_city, sp_send_area, info.getString("DrpProvince"),
				info.getString("DrpCity"), info.getString("DrpArea"));
		setSpinner(sp_receive_province, sp_receive_city, sp_receive_area, info.getString("ReceiveProvince"),
				info.getString("ReceiveCity"), info.getString("ReceiveArea"));

		findViewById(R.id.tv_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	private void findView() {
		et_send_phone = (EditText) findViewById(R.id.et_send_phone);
		et_send_name = (EditText) findViewById(R.id.et_send_name);
		et_send_address = (EditText) findViewById(R.id.et_send_address);
		et_receive_phone = (EditText) findViewById(R.id.et_receive_phone);
		et_receive_name = (EditText) findViewById(R.id.et_receive_name);
		et_receive_address = (EditText) findViewById(R.id.et_receive_address);
		et_recive_express_id = (EditText) findViewById(R.id.et_recive_express_id);
		sp_send_province = (Spinner) findViewById(R.id.sp_send_province);
		sp_send_city = (Spinner) findViewById(R.id.sp_send_city);
		sp_send_area = (Spinner) findViewById(R.id.sp_send_area);
		sp_receive_province = (Spinner) findViewById(R.id.sp_receive_province);
		sp_receive_city = (Spinner) findViewById(R.id.sp_receive_city);
		sp_receive_area = (Spinner) findViewById(R.id.sp_receive_area);
	}

	/**
	 * 从 HomeActivity 保存的文件 provinces 读取省市区
	 */
	private void initProvince() {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(new File(getFilesDir(),
					"provinces"))));
			List<Province> provinces = ((Provinces) in.readObject()).provinces;
			if (provinces != null) {
				province = new String[provinces.size()];
				city = new String[provinces.size()][];
				county = new String[provinces.size()][][];
				for (int i = 0; i < provinces.size(); i++) {
					Province p = provinces.get(i);
					province[i] = p.provinceName;
					city[i] = new String[p.citys.size()];
					county[i] = new String[p.citys.size()][];
					for (int j = 0; j < p.citys.size(); j++) {
						city[i][j] = p.citys.get(j).cityName;
						county[i][j] = new String[p.citys.get(j).areas.size()];
						for (int k = 0; k < p.citys.get(j).areas.size(); k++) {
							county[i][j][k] = p.citys.get(j).areas.get(k).areaName;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 省变动时换市，市变动时换区县；传入的名称用于选中原有信息
	 */
	private void setSpinner(final Spinner sp_province, final Spinner sp_city, final Spinner sp_area,
			String provinceName, final String cityName, final String areaName) {
		sp_province.setAdapter(new ArrayAdapter<String>(this, R.layout.my_spinner_item, province));
		sp_province.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				sp_city.setAdapter(new ArrayAdapter<String>(PersonReceiveInfoActivity.this,
						R.layout.my_spinner_item, city[position]));
				select(sp_city, city[position], cityName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_city.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String[] areas = county[sp_province.getSelectedItemPosition()][position];
				sp_area.setAdapter(new ArrayAdapter<String>(PersonReceiveInfoActivity.this,
						R.layout.my_spinner_item, areas));
				select(sp_area, areas, areaName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		select(sp_province, province, provinceName);
	}

	private void select(Spinner sp, String[] names, String name) {
		int i = Arrays.asList(names).indexOf(name);
		if (i > 0) {
			sp.setSelection(i);
		}
	}

	private static String text(EditText et) {
		return et.getText().toString().trim();
	}

	private void confirm() {
		String[] keys = { "SendPhone", "SendName", "DrpProvince", "DrpCity", "DrpArea", "SendAddress",
				"ReceivePhone", "ReceiveName", "ReceiveProvince", "ReceiveCity", "ReceiveArea", "ReceiveAddress" };
		String[] values = { text(et_send_phone), text(et_send_name), (String) sp_send_province.getSelectedItem(),
				(String) sp_send_city.getSelectedItem(), (String) sp_send_area.getSelectedItem(),
				text(et_send_address), text(et_receive_phone), text(et_receive_name),
				(String) sp_receive_province.getSelectedItem(), (String) sp_receive_city.getSelectedItem(),
				(String) sp_receive_area.getSelectedItem(), text(et_receive_address) };
		Bundle result = new Bundle();
		for (int i = 0; i < keys.length; i++) {
			if (TextUtils.isEmpty(values[i])) {
				Toast.makeText(getApplicationContext(), "请填写完整的寄收件人信息", Toast.LENGTH_LONG).show();
				return;
			}
			result.putString(keys[i], values[i]);
		}
		// 目的站点ID可不填
		String expressId = text(et_recive_express_id);
		result.putString("ReciveExpressId", expressId.length() > 0 ? expressId : null);
		Intent intent = new Intent();
		intent.putExtra("result", result);
		setResult(RESULT_OK, intent);
		finish();
	}
}
