package com.norlafen.code.listener;

/**异步回调接口
 */
public abstract interface LoadDataCallback {
	
	/**
	 * 成功回调
	 * 
	 * @param result 成功返回数据
	 */
	public void onSuccess(Object result);
	/**
	 * 失败回调
	 * @param errorMsg 错误信息
	 * @param errorId 错误信息的ID
	 */
	public void onFailure(String errorMsg, int errorId);
}
