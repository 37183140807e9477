/*
 * Shows a screen with two buttons: one picks a Bluetooth printer, the other prints a fixed
 * two-part shipping waybill on it with CPCL commands. On creation the activity makes sure
 * Bluetooth is on. The connect button launches BtConfigActivity, and the chosen address comes back
 * through onActivityResult, which reopens the shared JQPrinter, stores it on the application
 * object and registers a receiver that closes the printer when an ACL link drops. Printing must
 * follow a successful connection: printInfo checks that the printer is open, then builds and sends
 * the page on a worker thread and enables or disables the print button on the UI thread from the
 * outcome. The layout constants are in printer dots and feed every coordinate in the drawing
 * method.
 */
package com.melraren.runningfish.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.melraren.runningfish.R;
import com.melraren.runningfish.RunningFishApplication;
import com.melraren.runningfish.print.cpcl.CPCL;
import com.melraren.runningfish.print.myprint.BtConfigActivity;
import com.melraren.runningfish.print.printer.JQPrinter;
import com.melraren.runningfish.print.printer.Printer_define;

public class MyPrintActivity extends BaseActivity implements View.OnClickListener{
    private Button btn_connect_printer;
    private Button btn_print;
    /**
     * Request codes that let onActivityResult tell the Bluetooth-enable prompt apart from the
     * device picker.
     */
    private static final int REQUEST_BT_ENABLE = 0;
    private static final int REQUEST_BT_ADDR   = 1;
    private BluetoothAdapter btAdapter = null;
    private RunningFishApplication mApplication = null;
    /**
     * When true, initAdapter turns Bluetooth on directly instead of asking the user. It starts
     * true and is not reassigned here, so the REQUEST_BT_ENABLE prompt is only launched if this
     * changes.
     */
    private boolean mBtOpenSilent = true;
    /**
     * Stops mReceiver from being registered a second time on a reconnect, and lets onDestroy
     * unregister it only when it was registered.
     */
    private boolean receiverRegistered = false;
    /**
     * One printer object for the EXP341 model, closed and reopened for each chosen device; exit()
     * sets it to null.
     */
    private JQPrinter  printer = new JQPrinter(Printer_define.PRINTER_MODEL.EXP341);
    
    /**
     * Every column position is a fraction of this width, e.g. 0.3*600=180, 0.35*600=210,
     * 0.7*600=420.
     */
    public static int PAGEWIDTH = 600;//点
    public static int FIRSTPAGEHEIGHT = 600;
    public static int FIRSTPAGELINESNUM = 21;
    public static int SECONDPAGELINESNUM = 13;
    /**
     * Integer division gives 600/21 = 28, so 21 rows cover 588 dots and the frame bottom at 600
     * sits 12 dots below the last row.
     */
    public static int LINEDISTANCE = FIRSTPAGEHEIGHT/FIRSTPAGELINESNUM;
    public static int SECONDPAGEHEIGHT = 400;
    /**
     * 400/13 = 30, so the 13 rows of the second part cover 390 of its 400 dots.
     */
    public static int LINEDISTANCE2 = SECONDPAGEHEIGHT/SECONDPAGELINESNUM;
    public static int LINEWIDTH = 2;
    /**
     * The second part therefore starts at y = 600+30 = 630 and ends at 1030.
     */
    public static int SPACE = 30;//页与页之间的高度
    public static int BIGSIZE = 45;
    public static int MEDIUMSIZE = 30;
    public static int SMALLSIZE = 14;
    /**
     * (28-14)/2 = 7, so small text drawn at a row top plus 7 sits centred in a 28-dot row; for row
     * 3 that is y=91, glyphs to 105, row end 112.
     */
    public static int SMALLPADDING = (LINEDISTANCE-SMALLSIZE)/2;//距离直线之间的距离
    public static int PADDINGLEFT = 8;//字距离左边框的距离
    public static int ORDERFONTSIZE = 18;//订单号汉字与数字字体转换
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_print);
        
        // The order matters: findView must run before setListener so the buttons are not null, and
        // initAdapter, which may finish the activity, runs last.
        initTitle("蓝牙打印");
        findView();
        setListener();
        initAdapter();
    }
    private void setListener() {
        btn_connect_printer.setOnClickListener(this);
        btn_print.setOnClickListener(this);
	}
	private void findView() {
        btn_connect_printer = (Button) findViewById(R.id.btn_connect_printer);
        btn_print = (Button) findViewById(R.id.btn_print);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect_printer:
			// With no adapter the click does nothing. Otherwise the print button is hidden until
			// the picker returns a device that opens.
			if(btAdapter!=null){
				btn_connect_printer.setText("请等待");
				setButtonVisible(false);

				Intent myIntent = new Intent(this, BtConfigActivity.class);
				startActivityForResult(myIntent, REQUEST_BT_ADDR);
			}
			break;			
		case R.id.btn_print:
			printInfo();
			break;
		default:
			break;
		}
	}
	
	private void printInfo() {
		// Discovery is stopped first because an ongoing scan slows an active Bluetooth connection.
		if(btAdapter.isDiscovering()){
			btAdapter.cancelDiscovery();
		}
		
		// Passes 5000 to the printer; a false result resets the label and hides the print button,
		// as does a printer that is not open.
		if(!printer.waitBluetoothOn(5000)){
			btn_connect_printer.setText("选择打印机");
			setButtonVisible(false);
			return;
		}
		// isOpen is false unless onActivityResult opened a device and neither the disconnect
		// receiver nor exit() closed it since.
		if(!printer.isOpen){
			btn_connect_printer.setText("选择打印机");
			setButtonVisible(false);
			return;
		}
		
		// Building and sending the page is blocking Bluetooth I/O, so it runs on a new thread.
		// Only the button update is posted back to the main thread.
		new Thread(){
			@Override
			public void run() {
				final boolean printed = EXP341_PrintSenderHorizontal();
				// 界面只能在主线程改
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A successful print keeps the button enabled; a failed one leaves it
						// disabled.
						if(printed){
							btn_print.setEnabled(true);
						}
						else{
							btn_print.setEnabled(false);
						}
					}
				});
			}
		}.start();
	}
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user refuses to enable Bluetooth, exit() closes the printer and finishes the
        // activity.
        if(requestCode == REQUEST_BT_ENABLE) {
        	if(resultCode == Activity.RESULT_OK) {
        		Toast.makeText(this, "蓝牙已打开", Toast.LENGTH_SHORT).show();
        	} else if(resultCode == Activity.RESULT_CANCELED) {
        		Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
        		exit();
        	}
        } else if(requestCode == REQUEST_BT_ADDR) {
        	if(resultCode == Activity.RESULT_OK) {
        		// This key string must match, character for character, the one under which the
        		// picker stores the address.
        		String btDeviceString = data.getStringExtra("Bluetooth Device Adrress");
        		
        		// A missing address leaves the button text at the waiting label set in onClick.
        		if(btDeviceString!=null){
        			btn_connect_printer.setText("名称:"+data.getStringExtra("Bluetooth Device Name")+"\r\n"+"地址:"+ btDeviceString);
        			if (btAdapter.isDiscovering())
         				   btAdapter.cancelDiscovery(); 
        			
        			// Any earlier connection is closed before the new device is opened, so at most
        			// one link is held.
        			if(printer!=null)
        				printer.close();
        			
             		// If opening fails, the print button is removed with GONE, so it takes no
             		// layout space until a later connection succeeds.
             		if(!printer.open(btDeviceString)){
             			setButtonVisible(true);
             			btn_connect_printer.setText("连接打印机");
             			btn_print.setVisibility(View.GONE);
             			Toast.makeText(this, "连接打印机失败,请重新配对", Toast.LENGTH_SHORT).show();
             		}else if(printer.wakeUp()){
             			// Stores the connected printer on the application object, where any code
             			// holding the application can reach it.
             			mApplication.printer = printer;
             			Log.e("JQ","printer open ok");
             			setButtonVisible(true);
             			// The filter admits only ACL disconnect broadcasts, the single action
             			// mReceiver handles.
             			IntentFilter intentFilter = new IntentFilter();    
             			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
             			if(!receiverRegistered){
             				registerReceiver(mReceiver, intentFilter);
             				receiverRegistered = true;
             			}
             		}        			
         		}
        	} else {
        		// A cancelled picker only resets the label; the print button stays hidden.
        		btn_connect_printer.setText("选择打印机");
        	}
        }
    }
	



	
	/**
	 * Runs only when enabling Bluetooth is refused. It closes and drops the printer, turns the
	 * adapter off if it is on, then finishes.
	 */
	private void exit() {
		if(printer != null) {
			if(!printer.close()) {
				Toast.makeText(this, "打印机关闭失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "打印机关闭成功", Toast.LENGTH_SHORT).show();
			}
			
			printer = null;
		}
		if(btAdapter!= null) {
			if(btAdapter.isEnabled()) {
				btAdapter.disable();
				Toast.makeText(this, "关闭蓝牙成功", Toast.LENGTH_LONG).show();
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// hence the flag check.
		if(receiverRegistered){
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Despite the name, only the print button changes. INVISIBLE keeps its layout space, unlike
	 * the GONE used after a failed open.
	 */
	private void setButtonVisible(boolean bVisible) {
		int nVisibility = bVisible ? View.VISIBLE : View.INVISIBLE;
		
		btn_print.setVisibility(nVisibility);
	}
	
	private void initAdapter() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		
        // With no adapter, btAdapter stays null and the activity finishes; the null check in
        // onClick depends on this.
        if(btAdapter == null) {
        	Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
    		finish();
        } 
        else{
        	mApplication = (RunningFishApplication) getApplication();
        	mApplication.btAdapter = btAdapter;		
      		// Since mBtOpenSilent is true, Bluetooth is normally enabled directly without the
      		// system prompt.
      		if(!btAdapter.isEnabled()) {
      			Toast.makeText(this, "正在开启蓝牙", Toast.LENGTH_SHORT).show();
      			if(!mBtOpenSilent) {
      				Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      				startActivityForResult(mIntent, REQUEST_BT_ENABLE);
      			} else {
      				btAdapter.enable();
      				Toast.makeText(this, "本地蓝牙已打开", Toast.LENGTH_SHORT).show();
      			}
      		} else {
      			Toast.makeText(this, "本地蓝牙已打开", Toast.LENGTH_SHORT).show();
      		}	  
        }  
	}
	
	  /**
	   * Checks no device, so the disconnect of any device closes the printer while it is open.
	   */
	  private final BroadcastReceiver mReceiver = new BroadcastReceiver(){

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
	            	if((printer!=null)&&printer.isOpen)
         				printer.close(); 
	        		Toast.makeText(context, "蓝牙连接已断开", Toast.LENGTH_LONG).show();	
	        	}
	        }
	  };
	        
	//-----------------------------------------------------EXP341型号打印机  start--------------------------------------------------------------
	public boolean EXP341_PrintSenderHorizontal(){
		// Returns false before any drawing when the printer does not answer the wake-up.
		if(!printer.wakeUp())
			return false;
		else{
			// Every command goes through printer.cpcl. The page must be started before drawing and
			// is closed by feed then print at the end.
			CPCL pos = printer.cpcl;
		
			// The page holds both parts: 600 + 30 + 400 + 10 = 1040 dots tall, 600 wide.
			pos.page.start(FIRSTPAGEHEIGHT + SPACE + SECONDPAGEHEIGHT+10, PAGEWIDTH, 1);		
			
			// These four lines outline the first part, 600 by 600 dots.
			pos.graphic.line(0, 0, PAGEWIDTH, 0, LINEWIDTH);
			pos.graphic.line(0, 0, 0, FIRSTPAGEHEIGHT, LINEWIDTH);
			pos.graphic.line(0, FIRSTPAGEHEIGHT, PAGEWIDTH, FIRSTPAGEHEIGHT, LINEWIDTH);
			pos.graphic.line(PAGEWIDTH, 0, PAGEWIDTH, FIRSTPAGEHEIGHT, LINEWIDTH);
			
			// Header band is rows 0 to 3 (0..84); the company name is drawn at y = 28+7 = 35.
			pos.graphic.line(0, LINEDISTANCE*3, PAGEWIDTH, LINEDISTANCE*3, LINEWIDTH);//第一个直线，公司
			pos.text.setFont(BIGSIZE, 0, true, false);//公司名称大字体，粗体
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE+SMALLPADDING, "示例速运");
			
			// The barcode starts at x=188, just right of the divider at 180; the order text below
			// it is at x=308, y=63.
			pos.barcode.code128((int)(PAGEWIDTH*0.3)+PADDINGLEFT, SMALLPADDING, LINEDISTANCE*2, 1, "ab34567891234");
			pos.text.setFont(ORDERFONTSIZE, 0, true, false);//订单号汉字与数字字体转换
			pos.text.drawOut((int)(PAGEWIDTH*0.5)+PADDINGLEFT, LINEDISTANCE*2+SMALLPADDING, "ab34567891234");
			
			// Divider x=180 separates the name cell from the barcode cell in the header band only.
			pos.graphic.line((int)(PAGEWIDTH*0.3), 0, (int)(PAGEWIDTH*0.3), LINEDISTANCE*3, LINEWIDTH);
			pos.graphic.line(0, LINEDISTANCE*4, PAGEWIDTH, LINEDISTANCE*4, LINEWIDTH);
			
			pos.text.setFont(SMALLSIZE, 0, false, false);
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*3+SMALLPADDING, "货物名称:");	
			// Values are offset by SMALLSIZE per label character, e.g. 8 + 14*6 = 92 after the
			// goods label.
			pos.text.drawOut(PADDINGLEFT+SMALLSIZE*6, LINEDISTANCE*3+SMALLPADDING, "笔记本电脑");
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT, LINEDISTANCE*3+SMALLPADDING, "类型:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT+SMALLSIZE*3, LINEDISTANCE*3+SMALLPADDING, "亲情快递");	
			
			// The sender block spans rows 4 to 8 (112..224); its text rows start at y=119, 147,
			// 175 and 203.
			pos.graphic.line(0, LINEDISTANCE*8, PAGEWIDTH, LINEDISTANCE*8, LINEWIDTH);
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*4+SMALLPADDING, "寄件人:");	
			pos.text.drawOut(PADDINGLEFT+SMALLSIZE*4, LINEDISTANCE*4+SMALLPADDING, "张三");	
			pos.text.drawOut((int)(PAGEWIDTH*0.35), LINEDISTANCE*4+SMALLPADDING, "公司:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.35)+SMALLSIZE*3, LINEDISTANCE*4+SMALLPADDING, "示例速运公司");	
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*5+SMALLPADDING, "手机号:");	
			pos.text.drawOut(PADDINGLEFT+SMALLSIZE*4, LINEDISTANCE*5+SMALLPADDING, "13000000000");	
			pos.text.drawOut((int)(PAGEWIDTH*0.35), LINEDISTANCE*5+SMALLPADDING, "电话:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.35)+SMALLSIZE*3, LINEDISTANCE*5+SMALLPADDING, "010-0000-000");	
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*6+SMALLPADDING, "地址:");	
			String customAddress = "示例省示例市示例区示例路1号示例速运有限公司";
			// Address split: the 22-character sample gives 18 characters after the label at x=50,
			// and the remaining 4 go on row 7 at the left margin. Strings of 18 or fewer stay on
			// one line.
			if(customAddress.length()>18){
				String custom1 = customAddress.substring(0, 18);
				String custom2 = customAddress.substring(18, customAddress.length());
				pos.text.drawOut(PADDINGLEFT+SMALLSIZE*3, LINEDISTANCE*6+SMALLPADDING, custom1);	
				pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*7+SMALLPADDING, custom2);	
			}else
				pos.text.drawOut(PADDINGLEFT+SMALLSIZE*3, LINEDISTANCE*6+SMALLPADDING, customAddress);	
					
			
			// Routing text goes in the right column x≥420, at y = 112+8 = 120 and 112+56 = 168,
			// with the small connector at y = 147 between them.
			pos.text.setFont(ORDERFONTSIZE, 0, true, false);
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT+SMALLSIZE, LINEDISTANCE*4+PADDINGLEFT, "上海分拣中心");
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT+SMALLSIZE, LINEDISTANCE*4+SMALLSIZE*4, "北京亦庄站");
			pos.text.setFont(SMALLSIZE, 0, false, false);
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT, LINEDISTANCE*4+SMALLSIZE*2+SMALLPADDING, "至");
			
			// The recipient block spans rows 8 to 12 (224..336), laid out like the sender block.
			pos.graphic.line(0, LINEDISTANCE*12, PAGEWIDTH, LINEDISTANCE*12, LINEWIDTH);
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*8+SMALLPADDING, "收件人:");	
			pos.text.drawOut(PADDINGLEFT+SMALLSIZE*4, LINEDISTANCE*8+SMALLPADDING, "张三");	
			pos.text.drawOut((int)(PAGEWIDTH*0.35), LINEDISTANCE*8+SMALLPADDING, "公司:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.35)+SMALLSIZE*3, LINEDISTANCE*8+SMALLPADDING, "示例速运公司");	
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*9+SMALLPADDING, "手机号:");	
			pos.text.drawOut(PADDINGLEFT+SMALLSIZE*4, LINEDISTANCE*9+SMALLPADDING, "13000000000");	
			pos.text.drawOut((int)(PAGEWIDTH*0.35), LINEDISTANCE*9+SMALLPADDING, "电话:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.35)+SMALLSIZE*3, LINEDISTANCE*9+SMALLPADDING, "010-0000-000");	
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*10+SMALLPADDING, "地址:");	
			String address = "示例省示例市示例区示例路1号示例速运有限公司";
			if(address.length()>18){
				String address1 = address.substring(0, 18);
				String address2 = address.substring(18, address.length());
				pos.text.drawOut(PADDINGLEFT+SMALLSIZE*3, LINEDISTANCE*10+SMALLPADDING, address1);	
				pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*11+SMALLPADDING, address2);	
			}else
				pos.text.drawOut(PADDINGLEFT+SMALLSIZE*3, LINEDISTANCE*10+SMALLPADDING, address);	
			
			// Divider x=420 runs from y=84 to 336, bounding the routing and code column.
			pos.graphic.line((int)(PAGEWIDTH*0.7), LINEDISTANCE*3, (int)(PAGEWIDTH*0.7), LINEDISTANCE*12, LINEWIDTH*1);		
			pos.text.setFont(MEDIUMSIZE, 0, true, false);
			// Medium bold code at x=458, y=232; its second line is at y = 224+30+16 = 270.
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT+MEDIUMSIZE, LINEDISTANCE*8+PADDINGLEFT, "010");
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT+MEDIUMSIZE, LINEDISTANCE*8+MEDIUMSIZE*1+PADDINGLEFT*2, "[033]");	
			// Fee table: headings in row 12 (336..364), values in row 13 (364..392).
			pos.graphic.line(0, LINEDISTANCE*13, PAGEWIDTH, LINEDISTANCE*13, LINEWIDTH);
			pos.text.setFont(SMALLSIZE, 0, false, false);
			// Columns start at x = 0, 120, 240, 360, 480. Text sits 14 dots in, except in the last
			// column, which uses 8.
			pos.text.drawOut(SMALLSIZE, LINEDISTANCE*12+PADDINGLEFT, "件数");	
			pos.text.drawOut((int)(PAGEWIDTH*0.2)+SMALLSIZE, LINEDISTANCE*12+PADDINGLEFT, "重量(kg)");	
			pos.text.drawOut((int)(PAGEWIDTH*0.4)+SMALLSIZE, LINEDISTANCE*12+PADDINGLEFT, "运费");	
			pos.text.drawOut((int)(PAGEWIDTH*0.6)+SMALLSIZE, LINEDISTANCE*12+PADDINGLEFT, "保价费");	
			pos.text.drawOut((int)(PAGEWIDTH*0.8)+PADDINGLEFT, LINEDISTANCE*12+PADDINGLEFT, "费用合计");	
			
			pos.graphic.line(0, LINEDISTANCE*14, PAGEWIDTH, LINEDISTANCE*14, LINEWIDTH);
			pos.text.drawOut(SMALLSIZE, LINEDISTANCE*13+PADDINGLEFT, "1");	
			pos.text.drawOut((int)(PAGEWIDTH*0.2)+SMALLSIZE, LINEDISTANCE*13+PADDINGLEFT, "5.5");	
			pos.text.drawOut((int)(PAGEWIDTH*0.4)+SMALLSIZE, LINEDISTANCE*13+PADDINGLEFT, "15元");	
			pos.text.drawOut((int)(PAGEWIDTH*0.6)+SMALLSIZE, LINEDISTANCE*13+PADDINGLEFT, "888元");	
			pos.text.drawOut((int)(PAGEWIDTH*0.8)+PADDINGLEFT, LINEDISTANCE*13+PADDINGLEFT, "903元");	
			// These four dividers span only the two fee-table rows.
			pos.graphic.line((int)(PAGEWIDTH*0.2), LINEDISTANCE*12, (int)(PAGEWIDTH*0.2), LINEDISTANCE*14, LINEWIDTH);
			pos.graphic.line((int)(PAGEWIDTH*0.4), LINEDISTANCE*12, (int)(PAGEWIDTH*0.4), LINEDISTANCE*14, LINEWIDTH);
			pos.graphic.line((int)(PAGEWIDTH*0.6), LINEDISTANCE*12, (int)(PAGEWIDTH*0.6), LINEDISTANCE*14, LINEWIDTH);
			pos.graphic.line((int)(PAGEWIDTH*0.8), LINEDISTANCE*12, (int)(PAGEWIDTH*0.8), LINEDISTANCE*14, LINEWIDTH);
			
			// Rows 14 to 17 hold payment and sender signature. Text is drawn 14 dots below a row
			// top, and the date 21 dots below.
			pos.graphic.line(0, LINEDISTANCE*17, PAGEWIDTH, LINEDISTANCE*17, LINEWIDTH);
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*14+SMALLPADDING*2, "付款方式:");	
			pos.text.drawOut(PADDINGLEFT*2+SMALLSIZE*5, LINEDISTANCE*14+SMALLPADDING*2, "寄方付现金");	
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*15+SMALLPADDING*2, "月结编码:");	
			pos.text.drawOut(PADDINGLEFT*2+SMALLSIZE*5, LINEDISTANCE*15+SMALLPADDING*2, "123456789");		
			pos.text.drawOut((int)(PAGEWIDTH*0.4)+PADDINGLEFT, LINEDISTANCE*14+SMALLPADDING*2, "寄件人签名:");		
			pos.text.drawOut((int)(PAGEWIDTH*0.4)+PADDINGLEFT, LINEDISTANCE*15+SMALLPADDING*3, "日期:");		
			pos.text.drawOut((int)(PAGEWIDTH*0.4)+PADDINGLEFT+SMALLSIZE*3, LINEDISTANCE*15+SMALLPADDING*3, "2015-12-01 12:21:22");		
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT, LINEDISTANCE*14+SMALLPADDING*2, "取件员:");		
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT, LINEDISTANCE*15+SMALLPADDING*2, "张三");		
				
			
			// Rows 17 to 20 hold cash on delivery and recipient signature; row 20 (560..588)
			// carries the remarks inside the frame ending at 600.
			pos.graphic.line(0, LINEDISTANCE*20, PAGEWIDTH, LINEDISTANCE*20, LINEWIDTH);
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*18+SMALLPADDING, "代收货款:");	
			pos.text.drawOut(PADDINGLEFT*2+SMALLSIZE*5, LINEDISTANCE*18+SMALLPADDING, "903元");	
			pos.text.drawOut((int)(PAGEWIDTH*0.4)+PADDINGLEFT, LINEDISTANCE*17+SMALLPADDING*2, "收件人签名:");		
			pos.text.drawOut((int)(PAGEWIDTH*0.4)+PADDINGLEFT, LINEDISTANCE*18+SMALLPADDING*3, "日期:");		
			pos.text.drawOut((int)(PAGEWIDTH*0.4)+PADDINGLEFT+SMALLSIZE*3, LINEDISTANCE*18+SMALLPADDING*3, "2015-12-02 12:21:22");		
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT, LINEDISTANCE*17+SMALLPADDING*2, "派件员:");		
			pos.text.drawOut((int)(PAGEWIDTH*0.7)+PADDINGLEFT, LINEDISTANCE*18+SMALLPADDING*2, "张三");	
			pos.graphic.line((int)(PAGEWIDTH*0.4), LINEDISTANCE*14, (int)(PAGEWIDTH*0.4), LINEDISTANCE*20, LINEWIDTH);
			pos.graphic.line((int)(PAGEWIDTH*0.7), LINEDISTANCE*14, (int)(PAGEWIDTH*0.7), LINEDISTANCE*20, LINEWIDTH);
			
			pos.text.drawOut(PADDINGLEFT, LINEDISTANCE*20+SMALLPADDING, "备注:");
			pos.text.drawOut(PADDINGLEFT*2+SMALLSIZE*3, LINEDISTANCE*20+SMALLPADDING, "易碎物品，轻拿轻放");
			
			// The second part's frame runs from y=630 to 1030, with its header band ending at
			// 630+90 = 720.
			pos.graphic.line(0, FIRSTPAGEHEIGHT+SPACE, PAGEWIDTH, FIRSTPAGEHEIGHT+SPACE, LINEWIDTH);
			pos.graphic.line(0, FIRSTPAGEHEIGHT+SPACE, 0, FIRSTPAGEHEIGHT+SPACE+SECONDPAGEHEIGHT, LINEWIDTH);
			pos.graphic.line(0, FIRSTPAGEHEIGHT+SPACE+SECONDPAGEHEIGHT, PAGEWIDTH, FIRSTPAGEHEIGHT+SPACE+SECONDPAGEHEIGHT, LINEWIDTH);
			pos.graphic.line(PAGEWIDTH, FIRSTPAGEHEIGHT+SPACE, PAGEWIDTH, FIRSTPAGEHEIGHT+SPACE+SECONDPAGEHEIGHT, LINEWIDTH);
			pos.graphic.line(0, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*3, PAGEWIDTH, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*3, LINEWIDTH);
		
			pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+SMALLPADDING, "货物名称:");
			// y = 630 + 14 + 30 = 674, one second-part row below the label.
			pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+SMALLPADDING*2+LINEDISTANCE2, "笔记本电脑");
			pos.graphic.line((int)(PAGEWIDTH*0.4), FIRSTPAGEHEIGHT+SPACE, (int)(PAGEWIDTH*0.4), FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*3, LINEWIDTH);
			// The barcode is at x=248, right of the divider at 240.
			pos.barcode.code128((int)(PAGEWIDTH*0.4)+PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+SMALLPADDING, LINEDISTANCE2*2, 1, "ab34567891234");
			pos.text.setFont(ORDERFONTSIZE, 0, true, false);//订单号汉字与数字字体转换
			pos.text.drawOut((int)(PAGEWIDTH*0.6)+PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*2+SMALLPADDING, "ab34567891234");
			pos.text.setFont(SMALLSIZE, 0, false, false);

			// The rule at 630+240 = 870 separates the sender rows (720..870) from the recipient
			// rows below.
			pos.graphic.line(0, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*8, PAGEWIDTH, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*8, LINEWIDTH);
			pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*3+SMALLPADDING, "寄件人:");	
			pos.text.drawOut(PADDINGLEFT+SMALLSIZE*4, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*3+SMALLPADDING, "张三");	
			pos.text.drawOut((int)(PAGEWIDTH*0.3), FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*3+SMALLPADDING, "公司:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.3)+SMALLSIZE*3, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*3+SMALLPADDING, "示例速运公司");
			
			pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*4+SMALLPADDING, "手机号:");	
			pos.text.drawOut(PADDINGLEFT+SMALLSIZE*4, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*4+SMALLPADDING, "13000000000");	
			pos.text.drawOut((int)(PAGEWIDTH*0.3), FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*4+SMALLPADDING, "电话:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.3)+SMALLSIZE*3, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*4+SMALLPADDING, "010-0000-000");	
			
			pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*5+SMALLPADDING, "地址:");		
			String sendAddress = "示例省示例市示例区示例路1号示例速运有限公司";
			if(sendAddress.length()>18){
				String address1 = sendAddress.substring(0, 18);
				String address2 = sendAddress.substring(18, sendAddress.length());
				pos.text.drawOut(PADDINGLEFT+SMALLSIZE*3, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*5+SMALLPADDING, address1);	
				pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*6+SMALLPADDING, address2);	
			}else
				pos.text.drawOut(PADDINGLEFT+SMALLSIZE*3, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*5+SMALLPADDING, sendAddress);	
			
			// Remarks, fees and payment sit in the right column x≥360.
			pos.text.drawOut((int)(PAGEWIDTH*0.6)+PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*3+SMALLPADDING, "备注:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.6)+PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*4+SMALLPADDING*2, "易碎物品，轻拿轻放");
			// A short rule from x=360 to 600 at y = 630 + 315 = 945 splits fees from payment.
			pos.graphic.line((int)(PAGEWIDTH*0.6), FIRSTPAGEHEIGHT+SPACE+(int)(LINEDISTANCE2*10.5), PAGEWIDTH, FIRSTPAGEHEIGHT+SPACE+(int)(LINEDISTANCE2*10.5), LINEWIDTH);
			
			pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*8+SMALLPADDING, "收件人:");	
			pos.text.drawOut(PADDINGLEFT+SMALLSIZE*4, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*8+SMALLPADDING, "张三");	
			pos.text.drawOut((int)(PAGEWIDTH*0.3), FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*8+SMALLPADDING, "公司:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.3)+SMALLSIZE*3, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*8+SMALLPADDING, "示例速运公司");
			
			pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*9+SMALLPADDING, "手机号:");	
			pos.text.drawOut(PADDINGLEFT+SMALLSIZE*4, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*9+SMALLPADDING, "13000000000");	
			pos.text.drawOut((int)(PAGEWIDTH*0.3), FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*9+SMALLPADDING, "电话:");	
			pos.text.drawOut((int)(PAGEWIDTH*0.3)+SMALLSIZE*3, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*9+SMALLPADDING, "010-0000-000");	
			
			pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*10+SMALLPADDING, "地址:");		
			String receiveAddress = "示例省示例市示例区示例路1号示例速运有限公司";
			if(receiveAddress.length()>18){
				String address1 = receiveAddress.substring(0, 18);
				String address2 = receiveAddress.substring(18, receiveAddress.length());
				pos.text.drawOut(PADDINGLEFT+SMALLSIZE*3, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*10+SMALLPADDING, address1);	
				pos.text.drawOut(PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*11+SMALLPADDING, address2);	
			}else
				pos.text.drawOut(PADDINGLEFT+SMALLSIZE*3, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*10+SMALLPADDING, receiveAddress);	
			

			
			pos.text.drawOut((int)(PAGEWIDTH*0.6)+PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*9+SMALLPADDING, "费用合计:");
			pos.text.drawOut((int)(PAGEWIDTH*0.6)+PADDINGLEFT+SMALLSIZE*5, FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*9+SMALLPADDING, "903元");
			
			// 30*11.5 = 345, so the payment line is at y = 630+345+14 = 989.
			pos.text.drawOut((int)(PAGEWIDTH*0.6)+PADDINGLEFT, FIRSTPAGEHEIGHT+SPACE+(int)(LINEDISTANCE2*11.5)+SMALLPADDING*2, "付款方式:");
			pos.text.drawOut((int)(PAGEWIDTH*0.6)+PADDINGLEFT+SMALLSIZE*5, FIRSTPAGEHEIGHT+SPACE+(int)(LINEDISTANCE2*11.5)+SMALLPADDING*2, "寄方付现金");
			// Divider x=360 runs from 720 to the frame bottom at 1030.
			pos.graphic.line((int)(PAGEWIDTH*0.6), FIRSTPAGEHEIGHT+SPACE+LINEDISTANCE2*3, (int)(PAGEWIDTH*0.6), FIRSTPAGEHEIGHT+SPACE+SECONDPAGEHEIGHT, LINEWIDTH);
			// After the feed, a false result from print makes the whole method return false, which
			// disables the print button.
			pos.page.feed();	
			if(!pos.page.print())
				return false;
			return true;
		}
	}
 //-----------------------------------------------------EXP341型号打印机  end--------------------------------------------------------------

}
