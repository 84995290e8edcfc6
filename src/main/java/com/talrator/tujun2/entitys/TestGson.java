/*
 * Runs a standalone check that Gson can fill a generic wrapper from JSON when the target type is
 * read from a subclass's type argument. main creates a handler typed Pkg<TestData>, start parses a
 * fixed response string, and onSuccess prints the fields.
 */
package com.talrator.tujun2.entitys;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TestGson {

	public static void main(String[] args) {
		
		// 解析json测试
		new responseHandler<Pkg<TestData>>(){
			@Override
			public void onSuccess(Pkg<TestData> b) {
				System.out.println("msg:" + b.msg);
				System.out.println("code:" + b.code);
				System.out.println("---------------");
				System.out.println("data:{");
				System.out.println("age:" + b.data.age);
				System.out.println("phone:" + b.data.phone);
				System.out.println("}");
			}
		}.start();
	}
	
	static class TestData{
		public int age;
		public String phone;
	}
	
	// 测试用的类
	static class Pkg<T>{
		public String msg;
		public int code;
		public T data;
	}
	
	
	// 模拟jsonhttpresonsehandler
	static abstract class responseHandler<Bean>{
		public void start() {
			// 服务器接收响应
			String responseString = 
					"{\"msg\":\"aa\",\"code\":0,\"data\":{\"age\":900,\"phone\":\"10000000000\"}}";
			
			// 获取class
			Type t = getClass().getGenericSuperclass();
			// This cast works only when the subclass fixes Bean, as the anonymous class in main
			// does. Here args[0] is Pkg<TestData>, so the nested data object becomes a TestData
			// with age 900.
			Type[] args = ((ParameterizedType)t).getActualTypeArguments();
			
			Gson gson = new Gson();
			Bean bean = gson.fromJson(responseString, args[0]);
			onSuccess(bean);	
		}
		
		public abstract void onSuccess(Bean bean);
	}
	
}
