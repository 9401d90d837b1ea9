package cn.com.melnovia.compenent.wheelview;

/**
 * Items of a WheelView taken from an array; each is shown as its toString().
 */
public class ArrayWheelAdapter<T> {

	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	public String getItem(int index) {
		// index must lie in 0..getItemsCount() - 1; a null item throws NullPointerException.
		return items[index].toString();
	}

	public int getItemsCount() {
		return items.length;
	}
}
