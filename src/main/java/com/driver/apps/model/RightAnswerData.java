/*
 * Jackson-mapped wrapper whose "right_answers" key holds a list of RightAnswer objects. As in
 * RightAnswer, auto-detection is off and the "fieldFilter" filter applies.
 */
package com.driver.apps.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonFilter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
		getterVisibility = JsonAutoDetect.Visibility.NONE,
		isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonFilter("fieldFilter")
public class RightAnswerData{
	
	@JsonProperty("right_answers")
	public ArrayList<RightAnswer> right_answer_list;
}
