/*
 * Adapter for an order's line items. Each row shows the goods name, the price with a currency sign
 * formatted by GenericUtil.formatBigDecimal, and the quantity. Rows for any order type other than
 * 1 also load a small preview from the image server. Rows are recycled through a ViewHolder kept
 * in the view's tag. For type 1 the pending image load is cancelled and the image cleared, so a
 * reused row never shows an earlier row's preview.
 */
package com.talvatec.app.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvatec.app.activity.R;
import com.talvatec.app.pojo.OrderDetails;
import com.talvatec.app.util.GenericUtil;

import java.util.List;

public class OrderItemListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<OrderDetails> orderdetails;
    private Context context;

    public OrderItemListAdapter(Context context, List<OrderDetails> orderdetails){
        this.context = context;
        this.orderdetails = orderdetails;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orderdetails.size();
    }

    @Override
    public Object getItem(int position) {
        return orderdetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a field of OrderDetails.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.order_item_detail_list, null);
            holder.goodsname = (TextView) convertView.findViewById(R.id.order_detail_name);
            holder.previewimage = (ImageView) convertView.findViewById(R.id.order_detail_image);
            holder.ordernum = (TextView) convertView.findViewById(R.id.order_detail_num);
            holder.realprice = (TextView) convertView.findViewById(R.id.order_detail_price);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        final OrderDetails orderDetails = orderdetails.get(position);
        // Splits the name on "-" and shows the second part when there is one. "A-B-C" shows "B",
        // "Album" shows "Album", and "A-" shows "A-" because split drops the trailing empty string
        // and leaves one part.
        String[] goods=orderDetails.getGoodsname().split("-");
        if(goods.length>1){
            holder.goodsname.setText(goods[1]);
        }else{
            holder.goodsname.setText(orderDetails.getGoodsname());
        }
        holder.realprice.setText("\uffe5"+ GenericUtil.formatBigDecimal(orderDetails.getRealprice()));
        // Built and logged for every row but loaded only when the type is not 1.
        String imageUrl="http://www.shop.example:8080/ImageResourceMongo/UploadedFile/dimension/small/" + orderDetails.getPreviewimage();
        Log.i("res",orderDetails.getOrdertype()+"=-="+imageUrl);
        int type= orderDetails.getOrdertype();

        // Types other than 1 get a preview image and the 本 count unit; type 1 gets no image and
        // the 份 unit.
        if(type!=1){
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader.getInstance().displayImage(imageUrl,
                    holder.previewimage,options);
            holder.ordernum.setText("×"+orderDetails.getOrdernum()+"本");
        }else{
            // Cancelling stops a load started for this ImageView's previous position from
            // finishing later and filling the now-imageless row.
            ImageLoader.getInstance().cancelDisplayTask(holder.previewimage);
            holder.previewimage.setImageDrawable(null);
            holder.ordernum.setText("×"+orderDetails.getOrdernum()+"份");
        }

        return convertView;
    }

    public final class ViewHolder {
        public ImageView previewimage;
        public TextView goodsname;
        public TextView ordernum;
        public int ordertype;
        public TextView realprice;
    }
}
