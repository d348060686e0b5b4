// Stand-in for the game SDK's SmartRouter route handler base: the router hands a handler the route
// it matched and the class name the route names.
package app.main;

public abstract class BaseSmartRouter {
    private RouteIntent routeIntent;
    private String routeClassName;

    public void init(RouteIntent routeIntent, String routeClassName) {
        this.routeIntent = routeIntent;
        this.routeClassName = routeClassName;
    }

    public RouteIntent getRouteIntent() {
        return routeIntent;
    }

    public String getRouteClassName() {
        return routeClassName;
    }
}
