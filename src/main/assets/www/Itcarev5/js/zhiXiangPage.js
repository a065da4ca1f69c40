// Shared by the zhiXiang pages: lists what the named "Android" bridge getters return.
function showGetters(names) {
    var ul = document.getElementById("getters");
    for (var i = 0; i < names.length; i++) {
        var li = document.createElement("li");
        li.textContent = names[i] + "：" + Android[names[i]]();
        ul.appendChild(li);
    }
}
