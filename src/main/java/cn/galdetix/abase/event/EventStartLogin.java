/*
 * Declares an empty class with no fields or methods, so its instances carry only their type.
 */
package cn.galdetix.abase.event;

public class EventStartLogin {
}
