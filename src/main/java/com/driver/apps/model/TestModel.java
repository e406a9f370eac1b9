/*
 * Plain mutable record of one test's state. The five-argument constructor leaves unlocked and
 * isVisited false and testListLevel null, while index starts at -1 and difficulty at 0 until set.
 */
package com.driver.apps.model;

public class TestModel {

	public int index = -1;
	public float difficulty = 0.0f;
	public int testType;
	public String locked;
	public boolean unlocked = false;
	public boolean isVisited = false;
	public String testListID;
	public String testListLevel;

	public TestModel(){}

    public TestModel(int index, float difficulty, int testType, String locked,String testId) {
		this.testListID = testId;
        this.index = index;
        this.difficulty = difficulty;
        this.testType = testType;
        this.locked = locked;
    }
}
