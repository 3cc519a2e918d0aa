/*
 * Gate interface for Plan items, declaring the path constants "planner" and "plans".
 */
package com.company.office365.groups.gate;

import com.company.office365.groups.gate.model.Plan;
import com.company.office365.outlook.gate.Office365Gate;

public interface PlanGate extends Office365Gate<Plan> {
    String PLANNER_PATH = "planner";
    String PLAN_PATH = "plans";
}
