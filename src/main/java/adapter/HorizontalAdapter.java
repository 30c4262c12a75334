/*
 * Shows a horizontal strip of upcoming days' weather in a RecyclerView, skipping the first
 * FutureWeather entry. getItemCount reports one fewer than the list size, and onBindViewHolder
 * reads entry pos + 1. Each row shows the weekday, an icon decoded from an asset under day/ named
 * after the first dawn field, the date, the weather text, a temperature range and the wind. An
 * optional listener receives click and long-click positions.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import model.FutureWeather;

public class HorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private LayoutInflater mInflater;
	private Context mContext;
	private List<FutureWeather> mDatas;

	private OnItemClickLitener mOnItemClickLitener;

	/**
	 * The adapter does not notify itself, so a call to notifyDataSetChanged must follow for the
	 * strip to redraw.
	 */
	public void setDatas(List<FutureWeather> mDatas) {
		this.mDatas = mDatas;
	}

	public HorizontalAdapter(Context context, List<FutureWeather> datas) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.list_item_weather, viewGroup,
				false);
		return new WeatherViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int pos) {
		WeatherViewHolder viewHolder = (WeatherViewHolder) holder;

		// the first entry is today, so the list starts from tomorrow
		FutureWeather weather = mDatas.get(pos + 1);
		// Row 0 always gets the fixed word for tomorrow. Later rows use the week prefix plus the
		// entry's week value.
		if(pos == 0){
			viewHolder.itemWeek.setText("明天");
		}else{
			viewHolder.itemWeek.setText("周" + weather.getWeek());
		}
		if(weather.getInfo() != null){
			try {
				// The file name is the first dawn field plus .png. A missing asset throws
				// IOException, which is printed, and the image view is left as it was.
				InputStream input = mContext.getAssets().open("day/" + weather.getInfo().dawn[0] + ".png");
				Bitmap bit = BitmapFactory.decodeStream(input);
				input.close();
				viewHolder.itemImage.setImageBitmap(bit);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Keeps the date string from index 5 onward.
			viewHolder.itemDate.setText(weather.getDate().substring(5));
			viewHolder.itemWeather.setText(weather.getInfo().dawn[1]);
			// The range puts day[2] first and night[2] second, so values 20 and 12 show as
			// 20°-12°.
			viewHolder.itemTemp.setText(weather.getInfo().day[2] + "°-"
					+ weather.getInfo().night[2] + "°");
			viewHolder.itemWind.setText(weather.getInfo().dawn[4]);
		}else{
			// Clearing every field stops a recycled holder from showing another day's data.
			viewHolder.itemImage.setImageResource(0);
			viewHolder.itemDate.setText("");
			viewHolder.itemWeather.setText("");
			viewHolder.itemTemp.setText("");
			viewHolder.itemWind.setText("");
		}
		

		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});

			viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
					// Returning false marks the long press as not consumed.
					return false;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// With 5 entries the strip has 4 rows, positions 0 to 3, reading entries 1 to 4. With 0 or
		// 1 entries it is empty, so get(pos + 1) never runs past the end.
		if(mDatas.size()>1){
			return mDatas.size() - 1;
		}else{
			return 0;
		}
	}

	class WeatherViewHolder extends RecyclerView.ViewHolder {

		ImageView itemImage;
		TextView itemDate;
		TextView itemWeather;
		TextView itemTemp;
		TextView itemWind;
		TextView itemWeek;

		public WeatherViewHolder(View itemView) {
			super(itemView);
			itemWeek = (TextView) itemView.findViewById(R.id.tv_item_weather_week);
			itemDate = (TextView) itemView.findViewById(R.id.tv_item_weather_date);
			itemWeather = (TextView) itemView.findViewById(R.id.tv_item_weather_weather);
			itemTemp = (TextView) itemView.findViewById(R.id.tv_item_weather_temp);
			itemWind = (TextView) itemView.findViewById(R.id.tv_item_weather_wind);
			itemImage = (ImageView) itemView.findViewById(R.id.iv_item_weather_image);
		}
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	// 定义一个回调接口来实现Click和LongClick事件
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}
}
