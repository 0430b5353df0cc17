package com.norlafen.code.listener;

import java.lang.reflect.Type;

/**
 * Results arrive here; DataLogic turns obj back into typed entities via Gson.
 */
public interface ApiImplListener {
	/**
	 * 成功回调
	 * 
	 * @param obj
	 *            成功返回数据
	 * @param type
	 *            返回数据的类型
	 */
	public void onSuccess(Object obj, Type type);

	/**
	 * 失败回调
	 * 
	 * @param errorMsg
	 *            错误信息
	 * @param errorId
	 *            错误信息的ID
	 */
	public void onFailure(String errorMsg, int errorId);


}
