// Shared by the ysq_*_tips.html pages: links every agreement of the query (typeCodeN, nameN).
var q = new URLSearchParams(location.search), box = document.getElementById('links');
for (var i = 1; q.get('typeCode' + i); i++) {
    if (i > 1) box.appendChild(document.createTextNode('、'));
    var a = document.createElement('a');
    a.href = 'ysq://agreement?typeCode=' + encodeURIComponent(q.get('typeCode' + i));
    a.textContent = '《' + (q.get('name' + i) || '') + '》';
    box.appendChild(a);
}
