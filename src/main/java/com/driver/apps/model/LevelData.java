/*
 * Jackson fills levels from the "levels" array; a missing key leaves it null, and other keys are
 * skipped.
 */
package com.driver.apps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The questions of one test asset: {"levels": [ ...Level... ]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LevelData {

    @JsonProperty("levels")
    private List<Level> levels;

    public List<Level> getLevels() {
        return levels;
    }
}
