package au.edu.eldevio.security;

import au.edu.eldevio.helper.StringHelper;
import au.edu.eldevio.security.action.ActivateAction;
import au.edu.eldevio.security.action.AdministrationAction;
import au.edu.eldevio.security.action.CohortAddAction;
import au.edu.eldevio.security.action.CohortDeleteAction;
import au.edu.eldevio.security.action.CohortMemberDeleteAction;
import au.edu.eldevio.security.action.CohortMembersAction;
import au.edu.eldevio.security.action.CohortRoleAddAction;
import au.edu.eldevio.security.action.CohortRoleDeleteAction;
import au.edu.eldevio.security.action.CohortRolesAction;
import au.edu.eldevio.security.action.CohortsAction;
import au.edu.eldevio.security.action.EventsAction;
import au.edu.eldevio.security.action.FeedAction;
import au.edu.eldevio.security.action.FirstSigninAction;
import au.edu.eldevio.security.action.PasswordChangeAction;
import au.edu.eldevio.security.action.PeopleAction;
import au.edu.eldevio.security.action.PersonAction;
import au.edu.eldevio.security.action.PersonActivateAction;
import au.edu.eldevio.security.action.PersonAddAction;
import au.edu.eldevio.security.action.PersonDeleteAction;
import au.edu.eldevio.security.action.PersonGroupUpdateAction;
import au.edu.eldevio.security.action.PersonRoleAddAction;
import au.edu.eldevio.security.action.PersonRoleDeleteAction;
import au.edu.eldevio.security.action.PersonRolesAction;
import au.edu.eldevio.security.action.PersonUpdateAction;
import au.edu.eldevio.security.action.PrivilegeAddAction;
import au.edu.eldevio.security.action.PrivilegeDeleteAction;
import au.edu.eldevio.security.action.PrivilegesAction;
import au.edu.eldevio.security.action.ResetPasswordAction;
import au.edu.eldevio.security.action.ResetPasswordRequestAction;
import au.edu.eldevio.security.action.ResourceLoader;
import au.edu.eldevio.security.action.RoleAddAction;
import au.edu.eldevio.security.action.RoleAddFormAction;
import au.edu.eldevio.security.action.RoleDeleteAction;
import au.edu.eldevio.security.action.RolesAction;
import au.edu.eldevio.security.action.SigninAction;
import au.edu.eldevio.security.action.SigninHelpAction;
import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.model.ThrottleHelper;
import au.edu.eldevio.security.model.User;
import au.edu.eldevio.simplereports.action.SimpleReportAddAction;
import au.edu.eldevio.simplereports.action.SimpleReportDeleteAction;
import au.edu.eldevio.simplereports.action.SimpleReportEditAction;
import au.edu.eldevio.simplereports.action.SimpleReportUpdateAction;
import au.edu.eldevio.simplereports.action.SimpleReportViewAction;
import au.edu.eldevio.simplereports.action.SimpleReportsAction;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This filter ensures that all requests to the application are related checked
 * to ensure the user only accesses functionality for which they are permitted.
 */
public class AuthorisationFilter implements Filter {

  /**
   * The messages that the application can display.
   */
  private static ResourceBundle messages =
      ResourceBundle.getBundle("security");

  /**
   * Nothing to do on initialisation.
   */
  public void init(FilterConfig filterConfig) throws ServletException {
  }

  /**
   * Determines whether the request requires user authentication.  If so,
   * ensure the user has signed in; otherwise, display the sign in page.
   */
  public void doFilter(ServletRequest request, ServletResponse response,
      FilterChain chain) throws ServletException, IOException {
    request.setCharacterEncoding("UTF-8");
    response.setCharacterEncoding("UTF-8");

    // Prevent caching of non-static content.
    String URI = ((HttpServletRequest) request).getRequestURI();
    if (!(URI.endsWith(".css") || URI.endsWith(".pdf") || URI.endsWith(".png")
        || URI.endsWith(".gif"))) {
      ((HttpServletResponse) response).setHeader("ETag", String.valueOf(
          (new Date()).getTime()));
      ((HttpServletResponse) response).setHeader("Expires",
          "Sat, 6 May 1995 1:00:00 GMT");
      ((HttpServletResponse) response).setHeader("Pragma", "public");
      ((HttpServletResponse) response).setHeader("Cache-Control", "max-age=0");
      ((HttpServletResponse) response).setHeader("Age", "2147483648");
    }

    // Do we have an existing user?
    User user = null;
    HttpSession session = ((HttpServletRequest) request).getSession(false);
    if (session != null) {
      user = (User) session.getAttribute("user");
    }

    // Handle any sign in request.
    if (request.getParameter("signin_username") != null) {
      String username = request.getParameter("signin_username");
      String password = request.getParameter("signin_password");
      session = ((HttpServletRequest) request).getSession();

      // On the first access, touch the person table so the database is
      // initialised.
      try {
        DAOFactory.getPersonFactory().countAll();
      } catch (Exception e) {
        // We ignore this.
      }

      // Are we trying to sign in too frequently?
      if (ThrottleHelper.isThrottled(username)) {
        LogHelper.log("System", "signin", 0, "Sign attempt in by " +
            username + " blocked due to automatic throttling",
            request.getRemoteAddr());
        session.setAttribute("login_message",
            messages.getString("warning.account.throttled"));
        SigninAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
        return;
      }

      // Do we have a valid person sign in?
      try {
        boolean validUser = false;
        Map<String, String> attributes = new Hashtable<String, String>();

        // Depending upon the user name, we need to perform different types of
        // authentication.  User names containing '@' belong to internal users.
        if (username.contains("@")) {
          validUser = UserHelper.isValidInternalPassword(username, password);
        // Otherwise, authenticate externally.
        } else {
          validUser = UserHelper.isValidPassword(username, password, attributes);
        }

        // If the password is not valid, then we are finished.
        if (!validUser) {
          ThrottleHelper.signinFailed(username);
          LogHelper.log("System", "signin", 0, "Failed to sign in by " + username,
              request.getRemoteAddr());
          session.setAttribute("login_message",
              messages.getString("warning.invalid_credentials"));
          SigninAction.display((HttpServletRequest) request,
              (HttpServletResponse) response, true);
          return;
        }

        // Initialise the user record for the current session, under a new
        // session id so that an id known before the sign in is of no use.
        user = UserHelper.loadUserInformation(username, attributes);
        ((HttpServletRequest) request).changeSessionId();
        session.setAttribute("user", user);
        ((HttpServletResponse) response).addCookie(new Cookie("username", username));
        LogHelper.log("System", "signin", user.getPersonId(), "Sign success",
            request.getRemoteAddr());
        ThrottleHelper.signinSuccess(username);

        // If the user is signing in and needs to accept the first signin page
        // information, then we need to display that page instead.
        if (Settings.firstSigninText.length() > 0 &&
            DAOFactory.getPersonFactory().get(
                    user.getPersonId()).isFirstSignin()) {
          String redirectUrl = request.getParameter("redirect");
          if (redirectUrl != null && isLocalRedirect(redirectUrl, request)) {
            ((HttpServletResponse) response).setHeader("Location", Settings.baseUrl +
                "/first.access?redirect=" + StringHelper.urlEscape(redirectUrl));
          } else {
            ((HttpServletResponse) response).setHeader("Location", Settings.baseUrl +
                "/first.access");
          }
          ((HttpServletResponse) response).setStatus(301);
          return;
        }

        // If we have a 'redirect' request parameter, we have signed in
        // specifically to access this URL, so we should redirect to it.
        if (request.getParameter("redirect") != null
            && isLocalRedirect(request.getParameter("redirect"), request)) {
          String redirectUrl = request.getParameter("redirect");
          ((HttpServletResponse) response).setHeader("Location", redirectUrl);
          ((HttpServletResponse) response).setStatus(301);
          return;
        }
      } catch (Exception e) {
        LogHelper.log("System", "signin", 0, "Failed to sign in by " +
            username + ". " + e.getMessage(),
            request.getRemoteAddr());
        e.printStackTrace();
        session.setAttribute("login_message",
            messages.getString("warning.authorization_failure") +
            " " + e.getMessage());
        SigninAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
        return;
      }
    }

    // Handle any sign out request.
    if (URI.endsWith("signout")) {
      if (user != null) {
        LogHelper.log("System", "signin", user.getPersonId(), "Sign out",
            request.getRemoteAddr());
        session.setAttribute("user", UserHelper.getGuestUser());
      }
      request.getRequestDispatcher("/").forward(request, response);
      return;
    }

    // Protect this URL.
    urlFilter(request, response, chain);
  }

  /**
   * Determine which URL the user is requesting and then display the
   * appropriate content.
   *
   * @param request the servlet request object
   * @param response the servlet response object
   * @param chain the filter chain
   * @throws ServletException raised by other functions
   * @throws IOException raised by other functions
   */
  public void urlFilter(ServletRequest request, ServletResponse response,
      FilterChain chain)
      throws ServletException, IOException {
    // Determine the URI that is currently being accessed.
    String uri = ((HttpServletRequest) request).getRequestURI().substring(
        Settings.baseUrl.length() + 1);

    // If we have no content, redirect to the index page.
    if (uri.length() == 0) {
      request.getRequestDispatcher("/index.jsp").forward(request, response);

    // Various JavaScript or CSS code.
    } else if (uri.equals("scripts/password.js")) {
      ResourceLoader.display("password.js", (HttpServletResponse) response);
    } else if (uri.equals("styles/security.css")) {
      ResourceLoader.display("security.css", (HttpServletResponse) response);

    // Handle signin functionality.
    }  else if (uri.equals("signin")) {
      SigninAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("signin.help")) {
      SigninHelpAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("reset.password")) {
      ResetPasswordAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("reset.password.request")) {
      ResetPasswordRequestAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("password.change")) {
      PasswordChangeAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);

    // People functionality.
    } else if (uri.equals("person.update")) {
      PersonUpdateAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("person.add")) {
      PersonAddAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("person.delete")) {
      PersonDeleteAction.display((HttpServletRequest) request,
          (HttpServletResponse) response);
    } else if (uri.equals("person.activate")) {
      PersonActivateAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("person.roles")) {
      PersonRolesAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("person.role.add")) {
      PersonRoleAddAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("person.role.delete")) {
      PersonRoleDeleteAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else if (uri.equals("person.group.update")) {
      PersonGroupUpdateAction.display((HttpServletRequest) request,
          (HttpServletResponse) response, true);
    } else {
      String[] parts = uri.split("/");
      // Display /people or /people/ID information.
      if (parts[0].equals("people")) {
        if (parts.length == 2) {
          PersonAction.display((HttpServletRequest) request,
              (HttpServletResponse) response, true);
        } else {
          PeopleAction.display((HttpServletRequest) request,
              (HttpServletResponse) response, true);
        }
      // /a/A_HASH: display an activate action.
      } else if (parts[0].equals("a") && parts.length == 2) {
        ActivateAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      // /feed/ACTION/RESOURCE: display a feed of events.
      } else if (parts[0].equals("feed") && parts.length > 1) {
        if (parts.length == 2) {
          FeedAction.display(parts[1], (HttpServletResponse) response);
        } else {
          FeedAction.display(parts[1], parts[2], (HttpServletResponse) response);
        }
      // /events: display an event log.
      } else if (uri.equals("events")) {
        EventsAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);

      // Display /groups information.
      } else if (parts[0].equals("groups")) {
        if (parts.length == 2) {
          CohortsAction.display((HttpServletRequest) request,
              (HttpServletResponse) response, true);
        } else {
          CohortsAction.display((HttpServletRequest) request,
              (HttpServletResponse) response, true);
        }

      // Handle functionality related to general groups.
      } else if (uri.equals("group.add")) {
        CohortAddAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("group.delete")) {
        CohortDeleteAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("group.roles")) {
        CohortRolesAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("group.role.add")) {
        CohortRoleAddAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("group.role.delete")) {
        CohortRoleDeleteAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("groupmembers")) {
        CohortMembersAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("groupmember.delete")) {
        CohortMemberDeleteAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);

      // Display /roles information.
      } else if (parts[0].equals("roles")) {
        if (parts.length == 2) {
          RolesAction.display((HttpServletRequest) request,
              (HttpServletResponse) response, true);
        } else {
          RolesAction.display((HttpServletRequest) request,
              (HttpServletResponse) response, true);
        }
      // Role maintenance actions.
      } else if (uri.equals("role.add")) {
        RoleAddAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("role.delete")) {
        RoleDeleteAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("role.add.form")) {
        RoleAddFormAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("privilege.add")) {
        PrivilegeAddAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("privilege.delete")) {
        PrivilegeDeleteAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("privileges")) {
        PrivilegesAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);

      // Display the administration page.
      } else if (uri.equals("administration")) {
        AdministrationAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);

      // Simple report functionality.
      } else if (uri.equals("simple.reports")) {
        SimpleReportsAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("simple.report.view")) {
        SimpleReportViewAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("simple.report.add")) {
        SimpleReportAddAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("simple.report.edit")) {
        SimpleReportEditAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("simple.report.update")) {
        SimpleReportUpdateAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);
      } else if (uri.equals("simple.report.delete")) {
        SimpleReportDeleteAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);

      // The user must review and accept the first signin page.
      } else if (uri.equals("first.access")) {
        FirstSigninAction.display((HttpServletRequest) request,
            (HttpServletResponse) response, true);

      // Images and other binary components.
      } else if (uri.equals("images/tick.png")) {
        ResourceLoader.display("tick.png", (HttpServletResponse) response);
      } else if (uri.equals("images/cross.png")) {
        ResourceLoader.display("cross.png", (HttpServletResponse) response);
      } else if (uri.equals("images/error.gif")) {
        ResourceLoader.display("error.gif", (HttpServletResponse) response);
      } else if (uri.equals("images/info.gif")) {
        ResourceLoader.display("info.gif", (HttpServletResponse) response);
      } else if (uri.equals("images/blocks.png")) {
        ResourceLoader.display("blocks.png", (HttpServletResponse) response);
      } else if (uri.equals("images/member.gif")) {
        ResourceLoader.display("member.gif", (HttpServletResponse) response);
      } else if (uri.equals("images/members.png")) {
        ResourceLoader.display("members.png", (HttpServletResponse) response);
      } else if (uri.equals("images/question.gif")) {
        ResourceLoader.display("question.gif", (HttpServletResponse) response);
      } else if (uri.equals("images/report.gif")) {
        ResourceLoader.display("report.gif", (HttpServletResponse) response);
      } else if (uri.equals("images/roles.gif")) {
        ResourceLoader.display("roles.gif", (HttpServletResponse) response);
      } else if (uri.equals("images/alert.gif")) {
        ResourceLoader.display("alert.gif", (HttpServletResponse) response);

      } else if (uri.equals("styles/signin.css")) {
        ResourceLoader.display("signin.css", (HttpServletResponse) response);

      // Otherwise, display standard website content.
      } else {
        chain.doFilter(request, response);
      }
    }
  }

  /**
   * Determines whether a redirect target refers to this server.
   *
   * @param url the redirect target
   * @param request the servlet request object
   * @return true if the target is a relative URL or points at this server
   */
  private static boolean isLocalRedirect(String url, ServletRequest request) {
    try {
      URI target = new URI(url);
      if (target.getScheme() == null && target.getRawAuthority() == null) {
        return true;
      }
      String scheme = target.getScheme();
      return scheme != null
          && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
          && target.getHost() != null
          && target.getHost().equalsIgnoreCase(request.getServerName());
    } catch (URISyntaxException e) {
      return false;
    }
  }

  /**
   * Nothing to do on destruction of the filter.
   */
  public void destroy() {
  }
}
