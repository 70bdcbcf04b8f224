/*
 * Keeps one shared table from annotation data class to a factory for its engine, filled once in
 * the private constructor. getRenderingEngine builds a new engine on each call, so the graphics
 * state that an engine keeps in _gfx is never shared between callers.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.EllipseData;
import com.ixleza.annotate.EmbeddedImageData;
import com.ixleza.annotate.FreehandData;
import com.ixleza.annotate.LineData;
import com.ixleza.annotate.LinesData;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Maps each annotation data class to the engine that draws it
 */
public class RenderingEngineRegistrar
{
    private static final RenderingEngineRegistrar instance = new RenderingEngineRegistrar();
    private final Map<Class<?>, Supplier<AnnotationRenderingEngine>> engines =
            new HashMap<Class<?>, Supplier<AnnotationRenderingEngine>>();

    private RenderingEngineRegistrar()
    {
        engines.put(EllipseData.class, EllipseRenderingEngine::new);
        engines.put(LineData.class, LineRenderingEngine::new);
        engines.put(LinesData.class, LinesRenderingEngine::new);
        engines.put(FreehandData.class, FreehandRenderingEngine::new);
        engines.put(EmbeddedImageData.class, EmbeddedImageRenderingEngine::new);
    }

    public static RenderingEngineRegistrar getInstance()
    {
        return instance;
    }

    /**
     * A new engine for the data class, or for its nearest registered superclass; null when there is none
     */
    public AnnotationRenderingEngine getRenderingEngine(Class<? extends AnnotationData> dataClass)
    {
        // Walks up the superclass chain so the exact class wins over its parents: FreehandData
        // finds its own engine before LinesData's, an unregistered subclass of LineData gets the
        // line engine, and LayerData reaches Object with no match and gets null.
        for (Class<?> c = dataClass; c != null; c = c.getSuperclass())
        {
            Supplier<AnnotationRenderingEngine> engine = engines.get(c);
            if (engine != null)
                return engine.get();
        }
        return null;
    }
}
