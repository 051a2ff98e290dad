/*
 * Adapts a list of string maps to rows of five text fields, reusing inflated rows through a
 * ViewHolder kept in each row's tag. A row whose is_bling value is "1" starts a Timer that posts a
 * message every 500 ms to handler_. handler_ alternates that row's call-number colour between
 * yellow and red and stops the timer after six changes. The adapter has one timer, index and
 * calltextview, so only one row blinks at a time.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.fennotia.www.hcb_queuing_machine.R;

public class ListViewAdapter extends BaseAdapter {

	List<Map<String, String>> stringList;
	Context context;

	int index=0;
	Timer timer;
	TextView calltextview;
	/**
	 * Built without a Looper argument, so it runs on the thread that constructs the adapter rather
	 * than the Timer thread. Trace from index 0: ticks 1 to 6 show yellow, red, yellow, red,
	 * yellow, red. After the sixth tick index reaches 6, is reset and the timer stops, so blinking
	 * lasts about 3000 ms and ends red.
	 */
	Handler handler_=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
				changeTextViewColor();
				if(index==6){
					index=0;
					StopTimer();
				}
				break;
			}
		}
	};


	public ListViewAdapter(Context context, List<Map<String, String>> stringList) {
		this.context = context;
		this.stringList = stringList;
	}

	@Override
	public int getCount() {
		return stringList.size();
	}

	@Override
	public Object getItem(int position) {
		return stringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder in its tag, so inflation and view lookup
		// happen only for new rows.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> map = stringList.get(position);
		String groupName = map.get("group_name");
		String groupPeople = map.get("group_people");
		String callNumber = map.get("call_number");
		String currentNumber = map.get("current_number");
		String waitCount = map.get("wait_count");
		// Every map must hold an is_bling entry, because its value is compared below without a
		// null check.
		String is_bling = map.get("is_bling");
		
		holder.groupName.setText(groupName);
		holder.groupPeople.setText(groupPeople);
		holder.callNumber.setText(callNumber);
		// "0" sets a steady red, and "1" makes this row the blinking one. Any other value leaves
		// whatever colour a recycled row last had.
		if (is_bling.equalsIgnoreCase("0")) {
			holder.callNumber.setTextColor(Color.rgb(0xff, 0x03, 0x10));
		} else if (is_bling.equalsIgnoreCase("1")) {
			// A later "1" row replaces the blink target and restarts the cycle from index 0.
			calltextview=holder.callNumber;
			StartTimer();
		}
		holder.currentNumber.setText(currentNumber);
		holder.waitCount.setText(waitCount);

		return convertView;
	}
	
	/** 启动定时器 */
	private void StartTimer() {
		// Stopping first leaves timer null, so the check below always passes and each call
		// restarts the cycle.
		StopTimer();
		if (timer == null) {
			index=0;
			timer = new Timer();
			// run executes on the Timer's own thread, so it only posts a message; the first tick
			// comes after 500 ms, then one every 500 ms.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.arg1 = 0;
					handler_.sendMessage(message);
				}
			}, 500, 500);
		}
	}

	/** 停止定时器 */
	private void StopTimer() {
		// A cancelled Timer cannot be scheduled again, so the reference is cleared and StartTimer
		// creates a new one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void changeTextViewColor() {
		// Even index values give yellow and odd values give red; index counts the changes that
		// handler_ checks.
		if (index % 2 == 0) {
			calltextview.setTextColor(Color.rgb(0xfd, 0xf3, 0x06));
		} else {
			calltextview.setTextColor(Color.rgb(0xff, 0x03, 0x10));
		}
        index++;
	}

	public final class ViewHolder {
		@InjectView(R.id.group_name) TextView groupName;
		@InjectView(R.id.call_number) TextView callNumber;
		@InjectView(R.id.current_number) TextView currentNumber;
		@InjectView(R.id.wait_count) TextView waitCount;
		@InjectView(R.id.group_people) TextView groupPeople;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
