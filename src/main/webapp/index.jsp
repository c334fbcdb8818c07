<%@ page contentType="text/html; charset=UTF-8"
    import="au.edu.eldevio.security.Settings, au.edu.eldevio.security.UserHelper, au.edu.eldevio.security.model.User, au.edu.eldevio.template.LayoutHelper" %><%
    User user = UserHelper.getUser(request);
    LayoutHelper.headerTitled(out, "Home");
    LayoutHelper.menubar(out, user);
%>
<div id="content" class="noprinturls">
<h2>Welcome, <%= au.edu.eldevio.helper.StringHelper.escapeHtml(user.getName()) %></h2>
<% if (!user.isAuthenticated()) { %>
<p>Please <a href="<%= Settings.baseUrl %>/signin">sign in</a> to use this system.</p>
<% } else if (user.isAdministrator()) { %>
<p>Go to the <a href="<%= Settings.baseUrl %>/administration">administration</a> page to manage people, groups, roles and reports.</p>
<% } else { %>
<p>You are signed in.</p>
<% } %>
</div>
<% LayoutHelper.footer(out); %>
