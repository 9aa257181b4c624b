/*
 * Pairs one message with its checked flag and, once drawn, its row holder.
 */
package ru.dorrilor.mynews;

import ru.dorrilor.extmodels.transmittable.Message;

class Container{
	ViewHolder holder = null;
	Boolean checked;
	Message message;
	public Container(Boolean checked, Message message){
		this.checked = checked;
		this.message = message;
	}
}
