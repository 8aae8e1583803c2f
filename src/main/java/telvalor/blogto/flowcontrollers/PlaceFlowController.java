/*
 * An empty class with only a no-argument constructor, and no fields or methods.
 */
package telvalor.blogto.flowcontrollers;

public class PlaceFlowController {

    public PlaceFlowController () {}
}
