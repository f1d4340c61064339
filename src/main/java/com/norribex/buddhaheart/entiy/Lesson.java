/*
 * Serializable holder of lesson display text plus integer codes for state, scene type and task
 * type, with only the implicit default constructor.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class Lesson implements Serializable{

	/**
	 * 课程图标
	 */
	public String lessonImageUrl;
	/**
	 * 课程名称
	 */
	public String lessonName;
	/**
	 * 课程描述
	 */
	public String lessonDescription;
	/**
	 * 课程要求
	 */
	public String lessonRequire;	
	/**
	 * 课程状态
	 */
	public int lessonState;
	/**
	 * 课程场景
	 */
	public int lessonSceneType;
	/**
	 * 任务类型
	 */
	public int taskType;
}
