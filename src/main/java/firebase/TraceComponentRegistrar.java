/*
 * Wraps the factory of each named component so that every instance it creates is built inside a
 * trace labelled with the component's name. Unnamed components pass through unchanged, and the
 * list keeps the registrar's order.
 */
package firebase;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import components.Component;
import components.ComponentRegistrarProcessor;

public class TraceComponentRegistrar implements ComponentRegistrarProcessor {

    @Override
    public List<Component<?>> processRegistrar(
            ComponentRegistrar registrar) {
        List<Component<?>> componentList = new ArrayList<>();

        for (Component<?> component : registrar.getComponents()) {
            String name = component.getName();
            if (name != null) {
                // The loop variable is reassigned below, so the lambda needs this final copy to
                // call the original factory rather than itself.
                final Component<?> finalComponent = component;
                component = component.withFactory(
                        input -> {
                            try {
                                // run the original factory inside a named trace
                                ComponentTrace.push(name);
                                return finalComponent.getFactory().create(input);
                            } finally {
                                // Runs even when create throws, so each push is always matched by
                                // a pop.
                                ComponentTrace.pop();
                            }
                        });
            }
            componentList.add(component);
        }

        return componentList;
    }
}
