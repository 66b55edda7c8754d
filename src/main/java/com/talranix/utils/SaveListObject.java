package com.talranix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用 Java 序列化把对象保存到文件、从文件读出。
 */
public class SaveListObject {
	private static final SaveListObject instance = new SaveListObject();

	private SaveListObject() {
	}

	public static SaveListObject getInstance() {
		return instance;
	}

	public void saveObject(File file, Object obj) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 文件中的对象；文件不存在或读不了时为 null */
	public Object openObject(File file) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			return null;
		}
	}
}
