package com.talranix.time;

/**
 * 提供滚轮文本的适配器。
 */
public interface WheelAdapter {
	/**
	 * 获取特定索引上的项目对象。
	 * 
	 * @param index 项目的索引
	 * @return
	 *			指定的项
	 */
	String getItem(int index);

	/**
	 * 获取要显示项的数目。
	 * 
	 * @return 项的数目
	 */
	int getItemsCount();

	/**
	 * 得到项目的最大长度。<br>
	 * 长度定义为字符的实际数量。对于一些连字文字（即阿之类的）可能比实际上有更多的字符。<br>
	 * 这是很重要的规定，这会影响可见项的宽度<br>
	 * 
	 * @return 项目的最大长度
	 */
	int getMaximumLength();
}
