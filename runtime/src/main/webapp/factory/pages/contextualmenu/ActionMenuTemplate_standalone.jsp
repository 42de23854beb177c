<div class="actionMenu" style="display:inline-block">
<span name="position"></span><span name="menuId"></span><span name="menuItemID"></span>
<a name="MenuControl" href="#" class="menuControl" classlink="menuControl" classbutton="menuControl" onclick="var m = document.getElementById('menu<%=menuId%>'); var o = ContextualMenuGetParentOffset(m); var r = this.getBoundingClientRect(); var x = r.left + window.pageXOffset - o.left, y = r.top + window.pageYOffset - o.top; if ('<%=position%>'.indexOf('Bottom') >= 0) y += r.height; else x += r.width; m.style.left = x + 'px'; m.style.top = y + 'px'; m.style.visibility = m.style.visibility == 'visible' ? 'hidden' : 'visible'; return false;"><img name="menuImageValue" alt="" style="border:0"/><span name="menuTextValue"></span></a>
<div id="menu<%=menuId%>" class="contextualMenuItems" style="position:absolute;visibility:hidden;z-index:3" onclick="this.style.visibility = 'hidden'">
<div name="menuItemsTable">
<div name="menuItem"><a name="menuItemLink" class="menuItemLink" href="#"></a></div>
<div name="menuItemLine"><hr/></div>
</div>
</div>
</div>
