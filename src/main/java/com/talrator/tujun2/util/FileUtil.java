/*
 * Writes one object to a file with Java serialization and reads it back. Both methods print and
 * swallow every exception and close the stream in finally.
 */
package com.talrator.tujun2.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象序列化到文件
 */
public class FileUtil {

	public static void putObject(String path, Object obj) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(path));
			// The object must be Serializable; otherwise writeObject throws and the failure is
			// only printed.
			out.writeObject(obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 读不出来返回 null
	 */
	public static Object getObject(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			// A missing file, an unreadable stream and an unknown class all give null, so callers
			// cannot tell these apart from a stored null.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
