{
 "theme": [
  {
   "id": 2001,
   "name": "Together",
   "thumb": "2001.png",
   "label": "",
   "mt": 1
  }
 ],
 "item": [
  {
   "id": 200101,
   "name": "200101",
   "type": 1,
   "theme": 2001,
   "index": 0,
   "mt": 1,
   "lock": 0,
   "data": "200101",
   "size": 2
  }
 ]
}