/*
 * Carries one scenario's id, label, type label and enabled flag, filled from the payload's exposed
 * fields and offered through getters only.
 */
package com.galtalor.homecontrol.api.bean;

import com.google.gson.annotations.Expose;

public class Scenario {

    @Expose
    private Integer scenarioId;
    @Expose
    private String label;
    /**
     * One of Constants.Values.SCENARIO_LABELS, case-sensitive.
     */
    @Expose
    private String typeLabel;
    /**
     * Being a primitive, it stays false when the payload leaves it out.
     */
    @Expose
    private boolean enabled;

    public Integer getScenarioId() {
        return scenarioId;
    }

    public String getLabel() {
        return label;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
