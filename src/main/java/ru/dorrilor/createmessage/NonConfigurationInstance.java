/*
 * Carries the message and a running video task across a configuration change.
 */
package ru.dorrilor.createmessage;

import ru.dorrilor.extmodels.transmittable.Message;

public class NonConfigurationInstance
{
	public Message message;
	public CapturedVideoProcessTask capturedVideoProcessAsuncTask = null;
}
