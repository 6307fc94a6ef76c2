/*
 * Plain mutable record of a task's name, path, url and integer state.
 */
package com.zentero.insdk;

public final class TaskInfo
{

    public TaskInfo()
    {
    }

    public String name;
    public String path;
    public String url;
    public int state;
}
