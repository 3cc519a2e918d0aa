/*
 * Gate interface for Task items, adding only the path constant "tasks".
 */
package com.company.office365.groups.gate;

import com.company.office365.groups.gate.model.Task;
import com.company.office365.outlook.gate.Office365Gate;

public interface TaskGate extends Office365Gate<Task> {
    String TASK_PATH = "tasks";
}
