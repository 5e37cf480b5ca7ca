// Stand-in for the host's web server (Jetty): the Jersey resources the add-on registered with
// JerseyControllerLoader under /api, the add-on's servlets at the paths its settings name
// (servlet.<path>=<class>), and the host's own pages. Sign-in is not rebuilt: each request runs
// as a seeded user, the one the X-User header names or else the admin.
package com.me.devicemanagement.framework.server.starter;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.common.core.DCProvider;
import com.me.dc.uac.api.v1.model.DCUser;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.ems.framework.common.core.JerseyControllerLoader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.Principal;
import java.util.EnumSet;
import java.util.Map;
import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.annotation.Priority;
import javax.ws.rs.Priorities;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.ext.ExceptionMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.glassfish.jersey.servlet.ServletContainer;

public final class HostWebServer {
    private HostWebServer() {
    }

    public static Server start(int port) throws Exception {
        Server server = new Server(new InetSocketAddress("localhost", port));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setResourceBase(System.getProperty("server.home"));
        context.addFilter(new FilterHolder(new SignedInUserFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));

        ResourceConfig api = new ResourceConfig()
                .registerClasses(JerseyControllerLoader.getInstance().getControllerClasses(DCProvider.DCAPI))
                .register(JacksonFeature.class)
                .register(RolesAllowedDynamicFeature.class)
                .register(new UserSecurityContextFilter())
                .register(DCAPIExceptionMapper.class);
        context.addServlet(new ServletHolder(new ServletContainer(api)), "/api/*");

        for (Map.Entry<String, String> servlet : AddOnSettings.withPrefix("servlet.").entrySet()) {
            HttpServlet instance = (HttpServlet) Class.forName(servlet.getValue()).getDeclaredConstructor().newInstance();
            context.addServlet(new ServletHolder(instance), servlet.getKey());
        }
        for (Map.Entry<String, HttpServlet> page : HostPages.pages().entrySet()) {
            context.addServlet(new ServletHolder(page.getValue()), page.getKey());
        }
        server.setHandler(context);
        server.start();
        return server;
    }

    public static int port(Server server) {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Runs the request as the seeded user the X-User header names (the admin when absent). */
    public static class SignedInUserFilter implements Filter {
        @Override
        public void init(FilterConfig filterConfig) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            String loginName = ((HttpServletRequest) request).getHeader("X-User");
            DCUser user = DMUserHandler.getUser(loginName == null ? DMUserHandler.ADMIN_LOGIN : loginName);
            if (user == null) {
                ((HttpServletResponse) response).sendError(401, "Unknown user");
                return;
            }
            DMUserHandler.setCurrentUser(user);
            try {
                chain.doFilter(request, response);
            } finally {
                DMUserHandler.setCurrentUser(null);
            }
        }

        @Override
        public void destroy() {
        }
    }

    /** Puts the request's user into the security context, for @RolesAllowed and getUserPrincipal(). */
    @Priority(Priorities.AUTHENTICATION)
    public static class UserSecurityContextFilter implements ContainerRequestFilter {
        @Override
        public void filter(ContainerRequestContext requestContext) {
            DCUser user = DMUserHandler.getCurrentUser();
            boolean secure = requestContext.getSecurityContext().isSecure();
            requestContext.setSecurityContext(new SecurityContext() {
                @Override
                public Principal getUserPrincipal() {
                    return user;
                }

                @Override
                public boolean isUserInRole(String role) {
                    return user.isUserInRole(role);
                }

                @Override
                public boolean isSecure() {
                    return secure;
                }

                @Override
                public String getAuthenticationScheme() {
                    return "STAND-IN";
                }
            });
        }
    }

    /** Answers a DCAPIException with its status and {"error_code", "error_description"}. */
    public static class DCAPIExceptionMapper implements ExceptionMapper<DCAPIException> {
        @Override
        public Response toResponse(DCAPIException exception) {
            return Response.status(exception.getStatus()).type(MediaType.APPLICATION_JSON)
                    .entity(Map.of("error_code", exception.getErrorCode(),
                            "error_description", String.valueOf(exception.getMessage()))).build();
        }
    }
}
