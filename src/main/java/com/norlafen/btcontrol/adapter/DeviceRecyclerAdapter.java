/*
 * Lists bound scales in a RecyclerView, followed by a footer row holding an add-device button.
 * setData copies the given list into infos and refreshes. getItemCount and getItemViewType
 * together decide the rows: with no devices there are two, a top layout and the footer. Otherwise
 * there is one row per device and then the footer, whose button is hidden. Device taps and the add
 * button are forwarded to the DeviceCallBack passed to the constructor.
 */
package com.norlafen.btcontrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.ImageUtil;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.mode.ScaleInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ScaleInfo> infos;
    /**
     * View type ids: 0 top layout, 1 device row, 2 footer.
     */
    private int TYPE_0 = 0, TYPE_1 = 1, TYPE_2 = 2;

    public DeviceRecyclerAdapter(Context context, DeviceCallBack deviceCallBack) {
        this.context = context;
        infos = new ArrayList<>();
        this.callBack = deviceCallBack;
    }

    private DeviceCallBack callBack;

    public interface DeviceCallBack {
        void onItemClick(ScaleInfo scaleInfo);

        void onBoundClick();
    }

    /**
     * A null list keeps the current items but still refreshes. The entries are copied into infos,
     * so later changes to the caller's list do not show until setData runs again.
     */
    public void setData(List<ScaleInfo> scaleInfoList) {
        if (scaleInfoList != null) {
            infos.clear();
            infos.addAll(scaleInfoList);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Any type other than 0 or 1 gets the footer layout.
        if (i == TYPE_0) {
            View view = LayoutInflater.from(context).inflate(R.layout.device_recyclerview_top, viewGroup, false);
            RecyclerView.ViewHolder holder = new TopHolder(view);
            return holder;
        } else if (i == TYPE_1) {
            View view = LayoutInflater.from(context).inflate(R.layout.device_recyclerview_item, viewGroup, false);
            RecyclerView.ViewHolder holder = new ItemViewHolder(view);
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.add_device_bottom_layout, viewGroup, false);
            RecyclerView.ViewHolder holder = new BottomHolder(view);
            return holder;
        }
    }

    //底部
    class BottomHolder extends RecyclerView.ViewHolder {

        //添加设备按钮
        Button addBto;

        public BottomHolder(View itemView) {
            super(itemView);
            addBto = itemView.findViewById(R.id.addBto);
            addBto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        callBack.onBoundClick();
                    }
                }
            });
        }

        //刷新数据
        public void refreshData() {
            // The add button shows only when no device is listed.
            if (infos.size() > 0) {
                addBto.setVisibility(View.GONE);
            } else {
                addBto.setVisibility(View.VISIBLE);
            }
        }
    }

    class TopHolder extends RecyclerView.ViewHolder {
        public TopHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView deviceName, mac;
        private ImageView itemDeviveIv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            deviceName = itemView.findViewById(R.id.deviceName);
            mac = itemView.findViewById(R.id.mac);
            itemDeviveIv = itemView.findViewById(R.id.item_device_iv);

            LanguageUIUtil languageUIUtil = LanguageUIUtil.getInstance(context);
            // For Arabic or Hebrew layouts the arrow image is replaced by a flipped copy.
            if (languageUIUtil.isArOrIw()) {
                //右箭头 是图片
                itemDeviveIv.setImageBitmap(ImageUtil.bitmapFlip(context, R.mipmap.icon_more));
            }
        }

        public void refreshData(final ScaleInfo scaleInfo) {
            deviceName.setText(scaleInfo.getName());
            mac.setText(scaleInfo.getMac());
            // The listener is set on every bind, so a recycled row reports the scale it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callBack != null) {
                        callBack.onItemClick(scaleInfo);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With no devices, row 0 is the top layout and row 1 the footer. With devices, the last
        // row is the footer, e.g. three devices give rows 0–2 as type 1 and row 3 (count 4 minus
        // 1) as type 2.
        if (infos.size() == 0) {
            if(position == 0){
                return TYPE_0;
            }else if(position == 1){
                return TYPE_2;
            }
            return TYPE_0;

        } else if (position == getItemCount() - 1) {
            return TYPE_2;
        }
        return TYPE_1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Device rows index infos by adapter position directly, since no top row precedes them
        // when devices exist.
        if (viewHolder instanceof ItemViewHolder) {
            ((ItemViewHolder) viewHolder).refreshData(infos.get(position));
        } else if (viewHolder instanceof BottomHolder) {
            ((BottomHolder) viewHolder).refreshData();
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still shows two rows, top and footer; otherwise the footer adds one row to
        // the device count.
        if (infos.size() == 0) {
            return 2;
        }
        return infos.size() + 1;
    }
}
