// Replacement for the Unity plug-in library's task result: the error of a failed Task or of an exception.
package com.stansassets.gms.common;

import com.google.android.gms.tasks.Task;

public class AN_TaskResult {
    private String m_error;

    public AN_TaskResult() {}

    public AN_TaskResult(Task<?> task) {
        if (!task.isSuccessful()) {
            FillErrorFromException(task.getException());
        }
    }

    protected void FillErrorFromException(Exception ex) {
        m_error = ex.getMessage();
    }
}
