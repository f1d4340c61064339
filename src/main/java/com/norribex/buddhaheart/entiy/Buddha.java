/*
 * Serializable Buddha model shared by several screens. The six-argument constructor builds a list
 * entry with hot count and invitation flag, the five-argument one builds an offering view from
 * image strings plus a tea flag, and the ten-argument one builds a temple form holding JossStick,
 * Tea, Fruit and Flower objects and temple points. Each constructor fills only its own subset, and
 * the rest stay null, false or 0 until setters run. String offering fields and offering objects
 * exist side by side, so callers have to read the set that their constructor filled.
 */
package com.norribex.buddhaheart.entiy;

import java.io.Serializable;

public class Buddha implements Serializable {
	// 药师琉璃光
	private String buddhaId;
	// 药师:佛名：药师琉璃光如来
	private String buddhaName;
	// 详情
	private String buddhaDetail;
	// 缩略图
	private String buddhaImage;

	/**
	 * Flower, incense and fruit as plain strings, set by the offering constructor; the temple
	 * constructor leaves these null and sets the object fields instead.
	 */
	private String buddhaFlower;
	private String buddhaJossStick;
	private String buddhaFruit;
	// 烧茶
	private boolean isHasTea;
	// 拥有该用户任务吗？
	private boolean isMyUserTask;
	/**
	 * Set only by the list constructor or setHasPlease; the other constructors leave it false.
	 */
	private boolean isHasPlease;
	// 消耗功德总量
	private String buddhaWorthNum;
	private String buddhaMeaning;
	// 佛爷模板Id
	private int userTaskID;
	// 互诚巴扎佛教寺庙使用
	// =============================================
	// 佛爷大图
	private String buddhaBigImageUrl;
	// 寺院ID
	private String buddhistTempleID;
	// 寺院积分
	private int templeIntegral;

	/**
	 * These four objects are filled only by the temple constructor; after the other constructors
	 * they are null until their setters run.
	 */
	private JossStick jossStick;
	private Tea tea;
	private Fruit fruit;
	private Flower flower;

	// =============================================

	// 所有佛爷
	public Buddha(String buddhaId, String buddhaName, String buddhaImage,
			String buddhaHotNum, boolean isHot, boolean isHasPlease) {
		this.buddhaId = buddhaId;
		this.buddhaName = buddhaName;
		this.buddhaImage = buddhaImage;
		// buddhaHotNum and isHot are declared further down, beside their accessors; assigning them
		// here works because every field exists before a constructor body runs.
		this.buddhaHotNum = buddhaHotNum;
		this.isHot = isHot;
		this.isHasPlease = isHasPlease;
	}

	// 烧香用的
	public Buddha(String buddhaImage, String buddhaFlower,
			String buddhaJossStick, String buddhaFruit, boolean isHasTea) {
		this.buddhaImage = buddhaImage;
		this.buddhaFlower = buddhaFlower;
		this.buddhaJossStick = buddhaJossStick;
		this.buddhaFruit = buddhaFruit;
		this.isHasTea = isHasTea;
	}

	// 周历
	public Buddha() {
	}

	// 互诚巴扎佛教寺庙使用
	// =============================================
	public Buddha(String buddhaId, String buddhaName, String buddhaBigImageUrl,
			boolean isHasTea, String buddhistTempleID, int templeIntegral,
			JossStick jossStick, Tea tea, Fruit fruit, Flower flower) {
		this.buddhaId = buddhaId;
		this.buddhaName = buddhaName;
		this.buddhaBigImageUrl = buddhaBigImageUrl;
		this.isHasTea = isHasTea;
		this.buddhistTempleID = buddhistTempleID;
		this.templeIntegral = templeIntegral;
		this.jossStick = jossStick;
		this.tea = tea;
		this.fruit = fruit;
		this.flower = flower;
	}

	// =============================================

	public String getBuddhaId() {
		return buddhaId;
	}

	public void setBuddhaId(String buddhaId) {
		this.buddhaId = buddhaId;
	}

	public String getBuddhaName() {
		return buddhaName;
	}

	public void setBuddhaName(String buddhaName) {
		this.buddhaName = buddhaName;
	}

	public String getBuddhaDetail() {
		return buddhaDetail;
	}

	public void setBuddhaDetail(String buddhaDetail) {
		this.buddhaDetail = buddhaDetail;
	}

	public String getBuddhaImage() {
		return buddhaImage;
	}

	public void setBuddhaImage(String buddhaImage) {
		this.buddhaImage = buddhaImage;
	}

	public String getBuddhaFlower() {
		return buddhaFlower;
	}

	public void setBuddhaFlower(String buddhaFlower) {
		this.buddhaFlower = buddhaFlower;
	}

	public String getBuddhaJossStick() {
		return buddhaJossStick;
	}

	public void setBuddhaJossStick(String buddhaJossStick) {
		this.buddhaJossStick = buddhaJossStick;
	}

	public String getBuddhaFruit() {
		return buddhaFruit;
	}

	public void setBuddhaFruit(String buddhaFruit) {
		this.buddhaFruit = buddhaFruit;
	}

	public boolean isHasTea() {
		return isHasTea;
	}

	public void setHasTea(boolean isHasTea) {
		this.isHasTea = isHasTea;
	}

	/**
	 * No constructor sets this flag, so it stays false until setHasBuddha is called.
	 */
	private boolean isHasBuddha;

	public boolean isHasBuddha() {
		return isHasBuddha;
	}

	public void setHasBuddha(boolean isHasBuddha) {
		this.isHasBuddha = isHasBuddha;
	}

	/**
	 * Filled by the list constructor; the other three constructors leave it null and false.
	 */
	private String buddhaHotNum;
	private boolean isHot;

	public String getBuddhaHotNum() {
		return buddhaHotNum;
	}

	public void setBuddhaHotNum(String buddhaHotNum) {
		this.buddhaHotNum = buddhaHotNum;
	}

	public boolean isHot() {
		return isHot;
	}

	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}

	public String getBuddhaBigImageUrl() {
		return buddhaBigImageUrl;
	}

	public void setBuddhaBigImageUrl(String buddhaBigImageUrl) {
		this.buddhaBigImageUrl = buddhaBigImageUrl;
	}

	public String getBuddhistTempleID() {
		return buddhistTempleID;
	}

	public void setBuddhistTempleID(String buddhistTempleID) {
		this.buddhistTempleID = buddhistTempleID;
	}

	public int getTempleIntegral() {
		return templeIntegral;
	}

	public void setTempleIntegral(int templeIntegral) {
		this.templeIntegral = templeIntegral;
	}

	public JossStick getJossStick() {
		return jossStick;
	}

	public void setJossStick(JossStick jossStick) {
		this.jossStick = jossStick;
	}

	public Tea getTea() {
		return tea;
	}

	public void setTea(Tea tea) {
		this.tea = tea;
	}

	public Fruit getFruit() {
		return fruit;
	}

	public void setFruit(Fruit fruit) {
		this.fruit = fruit;
	}

	public Flower getFlower() {
		return flower;
	}

	public void setFlower(Flower flower) {
		this.flower = flower;
	}

	public boolean isHasPlease() {
		return isHasPlease;
	}

	public void setHasPlease(boolean isHasPlease) {
		this.isHasPlease = isHasPlease;
	}

	public String getBuddhaMeaning() {
		return buddhaMeaning;
	}

	public void setBuddhaMeaning(String buddhaMeaning) {
		this.buddhaMeaning = buddhaMeaning;
	}

	public String getBuddhaWorthNum() {
		return buddhaWorthNum;
	}

	public void setBuddhaWorthNum(String buddhaWorthNum) {
		this.buddhaWorthNum = buddhaWorthNum;
	}

	public int getUserTaskID() {
		return userTaskID;
	}

	public void setUserTaskID(int userTaskID) {
		this.userTaskID = userTaskID;
	}

	public boolean isMyUserTask() {
		return isMyUserTask;
	}

	public void setMyUserTask(boolean isMyUserTask) {
		this.isMyUserTask = isMyUserTask;
	}

}
