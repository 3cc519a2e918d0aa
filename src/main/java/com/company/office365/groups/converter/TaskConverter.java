/*
 * Maps planner tasks between the gateway Task model and TaskRow. The stored direction keeps id,
 * title, created time, optional start, due and completion times, and percent complete. The reverse
 * direction brings back only the title.
 */
package com.company.office365.groups.converter;

import com.company.core.converter.AbstractConverter;
import com.company.office365.groups.dao.model.TaskRow;
import com.company.office365.groups.gate.model.Task;
import com.company.product.util.CommonUtils;
import com.company.product.util.DatetimeUtils;

import java.util.Objects;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

@Component
public class TaskConverter extends AbstractConverter<Task, TaskRow> {

    @Override
    protected Converter<TaskRow, Task> row2dto() {
        return new Converter<TaskRow, Task>() {
            @Override
            public Task convert(TaskRow source) {
                // Only the title is restored; dates and progress stay in the row.
                Task dto = new Task();
                dto.setTitle(source.getTitle());
                return dto;
            }
        };
    }


    @Override
    protected Converter<Task, TaskRow> dto2row() {
        return new Converter<Task, TaskRow>() {
            @Override
            public TaskRow convert(Task source) {
                TaskRow row = new TaskRow();
                row.setExternalId(source.getId());
                // Title passes through valueOrEmpty; the created time is converted with no null
                // check.
                row.setTitle(CommonUtils.valueOrEmpty(source.getTitle()));
                row.setCreated(DatetimeUtils.getDateTimeZone(source.getCreatedDateTime()));
                // Start, due and completed times are converted only when present; a null leaves
                // the matching column as new TaskRow set it.
                if (Objects.nonNull(source.getStartDateTime())) {
                    row.setStart(DatetimeUtils.getDateTimeZone(source.getStartDateTime()));
                }
                if (Objects.nonNull(source.getDueDateTime())) {
                    row.setDue(DatetimeUtils.getDateTimeZone(source.getDueDateTime()));
                }
                if (Objects.nonNull(source.getCompletedDateTime())) {
                    row.setCompleted(DatetimeUtils.getDateTimeZone(source.getCompletedDateTime()));
                }
                // Percent complete is copied unchanged, with no range check.
                row.setPercentComplete(source.getPercentComplete());
                return row;
            }
        };
    }

}
