/*
 * Jackson-mapped holder for a list of answer strings under the JSON key "right_answer". Field and
 * getter auto-detection are off, so only the annotated field is mapped, and output passes through
 * the "fieldFilter" filter.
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
public class RightAnswer {

    @JsonProperty("right_answer")
    public ArrayList<String> right_answers;
}
