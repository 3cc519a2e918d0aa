/*
 * Hands out the Group, Plan, Task and Bucket gates. Each getter passes an implementation class to
 * the inherited getInstance and casts the result to the matching interface, which that class
 * implements, so the cast holds.
 */
package com.company.office365.groups.gate;

import com.company.office365.groups.gate.impl.BucketGateImpl;
import com.company.office365.groups.gate.impl.GroupGateImpl;
import com.company.office365.groups.gate.impl.PlanGateImpl;
import com.company.office365.groups.gate.impl.TaskGateImpl;
import com.company.office365.onedrive.gate.OneDriveGateFactory;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring build a new factory for each injection or lookup.
 */
@Scope("prototype")
@Component
public class GroupsGateFactory extends OneDriveGateFactory {
    public GroupGate getGroupGate() {
        return (GroupGate) getInstance(GroupGateImpl.class);
    }

    public PlanGate getPlanGate() {
        return (PlanGate) getInstance(PlanGateImpl.class);
    }

    public TaskGate getTaskGate() {
        return (TaskGate) getInstance(TaskGateImpl.class);
    }

    public BucketGate getBucketGate() {
        return (BucketGate) getInstance(BucketGateImpl.class);
    }
}
