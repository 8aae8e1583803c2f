/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package telvalor.blogto.controllers.places.filters;

public class PlacesRefreshWithFilterEvent {
}
