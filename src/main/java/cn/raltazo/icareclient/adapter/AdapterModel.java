package cn.raltazo.icareclient.adapter;

/**
 * Model for multi-type lists: each item reports its type key and the total type count.
 */
public interface AdapterModel {
	/**
	 * @return 当前数据的唯一标识
	 */
	Object getDataType();

	/**
	 * 
	 * @return 返回AdapterItem的数量（即数据的Type数量）
	 */
	int getDataTypeCount();
}
