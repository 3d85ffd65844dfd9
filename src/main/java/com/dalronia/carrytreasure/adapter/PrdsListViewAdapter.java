/*
 * Renders a product's Params in a detail screen and reports sex choices back to PrdsDetailActivity
 * through setParam. Rows are cached per position in lmap and never reused for other positions, so
 * each row keeps its own listeners and styling. A row's look depends on paramtype: "1" shows the
 * value and the more icon for comma ranges, "2" shows sex buttons, and other types show a value or
 * hint chosen from the range. setTextColor turns on red names for empty values, and canCalfee
 * checks whether empty type "0" params still allow a fee calculation.
 */
package com.dalronia.carrytreasure.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalronia.carrytreasure.activity.PrdsDetailActivity;
import com.dalronia.carrytreasure.bean.Params;
import com.dalronia.saleshelper.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class PrdsListViewAdapter extends BaseAdapter {

	List<Params> list ;
	Context context;
	/**
	 * When true, names of params whose value is empty or zero are drawn red; set through
	 * setTextColor.
	 */
	boolean isChange = false;
	String prodkey ;
	/**
	 * True when a non-empty plan id was given, which makes empty values appear as text instead of
	 * the "请输入" hint.
	 */
	boolean isshow = false;
	class ViewHolder {
		TextView name ,value,topline,btn_woman_text;
		 ImageView line,more;
		 ImageView btn_man,btn_woman;
		 LinearLayout sex_layout,manlayout;
	}
	/**
	 * Maps each position to the row view built for it, so rows survive scrolling but every
	 * position keeps its own view.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();
	public PrdsListViewAdapter(Context context,String prodkey,List<Params> list, String planid){
		this.context = context;
		this.prodkey = prodkey;
		this.list = list;
		if (planid != null && !"".equals(planid)) {
			isshow = true;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder =  null;

		// The convertView passed in is replaced by the cached or newly inflated row for this
		// position.
		if (lmap.get(position) == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_prds_param, null);
			holder.name = (TextView) convertView.findViewById(R.id.param_name);
			holder.value = (TextView) convertView.findViewById(R.id.param_value);
			holder.topline = (TextView) convertView.findViewById(R.id.param_top);
			holder.btn_woman_text = (TextView)convertView.findViewById(R.id.btn_woman_txt);
			holder.line = (ImageView) convertView.findViewById(R.id.param_line);
			holder.more = (ImageView) convertView.findViewById(R.id.param_more);
			holder.btn_man = (ImageView) convertView.findViewById(R.id.btn_man);
			holder.btn_woman = (ImageView) convertView.findViewById(R.id.btn_woman);
			holder.sex_layout = (LinearLayout) convertView.findViewById(R.id.sex_layout);
			holder.manlayout = (LinearLayout) convertView.findViewById(R.id.manlayout);
			convertView.setTag(holder);
			lmap.put(position, convertView);
		}else {
			convertView = lmap.get(position);
			holder = (ViewHolder) convertView.getTag();
		}

		final Params p = list.get(position);
		if (position == 0 ) {
			holder.topline.setVisibility(View.VISIBLE);
		}else{
			holder.topline.setVisibility(View.GONE);
		}
		// Param code "a" is labelled "年龄" whatever its paramname.
		if (p.getParamcode().equals("a")) {
			holder.name.setText("年龄");
		}else{
			holder.name.setText(p.getParamname());
		}

		// Any param whose name contains "性别" is set to type "2" in the model itself, so it takes
		// the sex-button branch below on this and every later bind.
		if (p.getParamname().indexOf("性别") >= 0) {

			p.setParamtype("2");

			holder.sex_layout.setVisibility(View.VISIBLE);
			holder.more.setVisibility(View.GONE);
			holder.value.setVisibility(View.GONE);

			// A range without a comma offers one sex: "1" shows only the male layout, any other
			// single value hides it and shows the female button; a comma range leaves both as last
			// set.
			if (p.getParamrange().indexOf(",") < 0) {
				if (p.getParamrange().equals("1")) {
					holder.manlayout.setVisibility(View.VISIBLE);
					holder.btn_woman.setVisibility(View.INVISIBLE);
					holder.btn_woman_text.setVisibility(View.INVISIBLE);
				}else{
					holder.manlayout.setVisibility(View.GONE);
					holder.btn_woman.setVisibility(View.VISIBLE);
					holder.btn_woman_text.setVisibility(View.VISIBLE);
				}
			}
			// A value of "1" selects the male button; anything else, including empty, selects
			// female.
			if ("1".equals(p.getParamvalue())) {
				holder.btn_man.setImageResource(R.drawable.product_sex_sel);
				holder.btn_woman.setImageResource(R.drawable.product_sex_nor);
			}else{
				holder.btn_man.setImageResource(R.drawable.product_sex_nor);
				holder.btn_woman.setImageResource(R.drawable.product_sex_sel);
			}

		}else{

			holder.sex_layout.setVisibility(View.GONE);

		}
		if (isChange) {
			// e.g. "", "0" and "0.0" count as missing and turn the name red, while "0.00" does
			// not.
			if ("".equals(p.getParamvalue()) || "0".equals(p.getParamvalue()) || "0.0".equals(p.getParamvalue())) {
				holder.name.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				holder.name.setTextColor(context.getResources().getColor(R.color.defaultText));
			}
		}
		// Type "1" shows the more icon only when the range holds a comma.
		if ("1".equals(p.getParamtype())) {
			holder.value.setText(p.getParamvalue());
			if (p.getParamrange().indexOf(",")<0) {
				holder.more.setVisibility(View.INVISIBLE);
			}else{
				holder.more.setVisibility(View.VISIBLE);
			}

		}else if ("2".equals(p.getParamtype())){

			// Copied into a final local so the anonymous listeners can reach this row's buttons.
			final ViewHolder holder1 = holder;
			holder.btn_man.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Updates both buttons at once and reports value "1" for this param to the
					// host; the context must be a PrdsDetailActivity or the cast fails.
					holder1.btn_man.setImageResource(R.drawable.product_sex_sel);
					holder1.btn_woman.setImageResource(R.drawable.product_sex_nor);

					((PrdsDetailActivity)context).setParam(prodkey,p.getParamcode(), "1");
				}
			});
			holder.btn_woman.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Mirrors the male handler, reporting value "2".
					holder1.btn_man.setImageResource(R.drawable.product_sex_nor);
					holder1.btn_woman.setImageResource(R.drawable.product_sex_sel);

					((PrdsDetailActivity)context).setParam(prodkey,p.getParamcode(), "2");
				}
			});

		}else{
			// Codes "qp1", "qp2" and "a" always show their raw value.
			if ("qp2".equals(p.getParamcode()) || "qp1".equals(p.getParamcode())) {
				holder.value.setText(p.getParamvalue());
            }else if ("a".equals(p.getParamcode())) {
                holder.value.setText(p.getParamvalue());
            } else if("0".equals(p.getParamvalue()) || "0.0".equals(p.getParamvalue()) || "".equals(p.getParamvalue())){
                // For an empty or zero value, a range whose lower bound is 0, e.g. "0-100",
                // becomes the hint; otherwise, e.g. "18-60" or a range without "-", the hint is
                // "请输入" unless isshow, which shows the raw value instead.
                if (p.getParamrange().contains("-")) {
                    String[] split = p.getParamrange().split("-");
                    if ("0".equals(split[0]) || "0.0".equals(split[0])) {
                        holder.value.setHint(p.getParamrange());
                    }else{
                        if (isshow) {
                            holder.value.setText(p.getParamvalue());
                        }else{
                            holder.value.setHint("请输入");
                        }

                    }
                } else {
                    if (isshow) {
                        holder.value.setText(p.getParamvalue());
                    }else{
                        holder.value.setHint("请输入");
                    }
                }
            }else{
                holder.value.setText(p.getParamvalue());
            }
			// Rows of other types never show the more icon.
			holder.more.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Returns the list the adapter was built with, so paramtype changes made during binding are
	 * visible to the caller.
	 */
	public List<Params> transParam(){
		return list;
	}
	
	/**
	 * Returns false when any empty type-"0" param blocks calculation; such a param passes
	 * only if its name ends in neither "保额" nor "保费" and its range starts at 0. Returns true when
	 * every empty type-"0" param passes.
	 */
	public boolean canCalfee(){
		// bool is reset after each checked param so one passing param cannot carry over to the
		// next; e.g. an empty param with range "0-500" passes, while "10-500" or any name ending
		// in "保额" fails.
		boolean bool = false;
        // Every type-"0" param without a value must pass for the result to be true
        for(Params p : list){
            if ("0".equals(p.getParamtype())) {
                if ("0".equals(p.getParamvalue()) || "0.0".equals(p.getParamvalue()) || "".equals(p.getParamvalue())) {

                    if (!p.getParamname().endsWith("保额") && !p.getParamname().endsWith("保费")) {
                        if (p.getParamrange().contains("-")) {
                            String[] split = p.getParamrange().split("-");
                            if ("0".equals(split[0]) || "0.0".equals(split[0])) {
                                bool = true;
                            }
                        }
                    }

                    if (!bool) {
                        return false;
                    }
                    bool = false;
                }

            }
        }
		return true;
	}
	
	/**
	 * Redraws all rows so the red names appear or disappear at once.
	 */
	public void setTextColor(boolean isChange) {
		this.isChange = isChange;
		this.notifyDataSetChanged();
	}
}
