package com.tordalia.app.ui.base.adapter.abslistview;

/**
 * Description:listview根据不同条件使用不同的item layout
 */
public interface ItemViewDelegate<T> {
	/**
	 * item 布局
	 */
	int getItemViewLayoutId();

	/**
	 * 根据T判断属于哪个item类型
	 * 
	 * true:表明属于此类item item类型
	 */
	boolean isForViewType(T item, int position);

	/**
	 * 给item widget赋值
	 */
	void convert(ViewHolder holder, final T t, final int position);
}
